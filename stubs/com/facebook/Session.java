// Stand-in for the Facebook SDK 3.x Session (sign-in service: plain stand-in). Signing in opens
// the stand-in's own LoginActivity, where the person types a name and an email; the session then
// opens with a token made on the device and a user id derived from the email, and holds that
// profile, with the friends typed there (each with an id derived from their email), as the "me" of
// the stand-in graph (see Request). The token, permissions and profile are
// cached in the app's preferences, so a later session opens without the screen until
// closeAndClearTokenInformation().
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Session {

    /** Request code of the stand-in's sign-in and permission screen. */
    static final int LOGIN_REQUEST_CODE = 4017;

    private static final String PREFS = "com.facebook.Session.cache";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_PERMISSIONS = "permissions";
    private static final String KEY_PROFILE = "profile";

    private static Session activeSession;
    /** Callbacks of the live UiLifecycleHelpers: told of every change of the active session. */
    private static final List<StatusCallback> activeSessionCallbacks = new ArrayList<StatusCallback>();

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final class OpenRequest {
        private final Activity activity;
        private List<String> permissions = Collections.emptyList();
        private StatusCallback callback;

        public OpenRequest(Activity activity) {
            this.activity = activity;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions = permissions == null ? Collections.<String>emptyList() : permissions;
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    public static final class NewPermissionsRequest {
        private final Activity activity;
        private final List<String> permissions;

        public NewPermissionsRequest(Activity activity, String... permissions) {
            this.activity = activity;
            this.permissions = Arrays.asList(permissions);
        }
    }

    private final Context context;
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private final List<JSONObject> posts = new ArrayList<JSONObject>();
    private SessionState state;
    private String accessToken;
    private List<String> permissions = new ArrayList<String>();
    private JSONObject profile;
    private List<String> pendingPermissions;

    public Session(Context context) {
        this.context = context.getApplicationContext();
        SharedPreferences cache = prefs();
        String token = cache.getString(KEY_TOKEN, null);
        state = SessionState.CREATED;
        if (token != null) {
            try {
                profile = new JSONObject(cache.getString(KEY_PROFILE, "{}"));
                accessToken = token;
                permissions = split(cache.getString(KEY_PERMISSIONS, ""));
                state = SessionState.CREATED_TOKEN_LOADED;
            } catch (JSONException e) {
                cache.edit().clear().apply();
            }
        }
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /**
     * Opens a new active session: from the cached token if there is one, else through the sign-in
     * screen when allowLoginUI is set. Without a cached token and without the screen it returns
     * null and leaves the active session as it was.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session(activity);
        if (session.state != SessionState.CREATED_TOKEN_LOADED && !allowLoginUI) {
            return null;
        }
        setActiveSession(session);
        session.openForRead(new OpenRequest(activity).setCallback(callback));
        return session;
    }

    public void openForRead(OpenRequest request) {
        addCallback(request.callback);
        if (state == SessionState.CREATED_TOKEN_LOADED && permissions.containsAll(request.permissions)) {
            setState(SessionState.OPENED, null);
        } else if (state == SessionState.CREATED || state == SessionState.CREATED_TOKEN_LOADED) {
            pendingPermissions = new ArrayList<String>(request.permissions);
            startLoginActivity(request.activity, pendingPermissions, null);
            setState(SessionState.OPENING, null);
        } else if (request.callback != null) {
            request.callback.call(this, state, null);
        }
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        if (!isOpened()) {
            throw new UnsupportedOperationException("new permissions need an open session");
        }
        pendingPermissions = new ArrayList<String>(request.permissions);
        startLoginActivity(request.activity, pendingPermissions, profile.optString("name"));
    }

    /** Takes the stand-in sign-in screen's answer; returns false for any other request code. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE || pendingPermissions == null) {
            return false;
        }
        List<String> granted = pendingPermissions;
        pendingPermissions = null;
        boolean signingIn = state == SessionState.OPENING;
        if (resultCode != Activity.RESULT_OK) {
            FacebookException cancel = new FacebookOperationCanceledException(
                    signingIn ? "Log in was cancelled" : "New permissions were not granted");
            setState(signingIn ? SessionState.CLOSED_LOGIN_FAILED : state, cancel);
            return true;
        }
        if (signingIn) {
            profile = profileOf(data);
            accessToken = newToken();
            permissions = new ArrayList<String>(granted);
            save();
            setState(SessionState.OPENED, null);
        } else {
            for (String permission : granted) {
                if (!permissions.contains(permission)) {
                    permissions.add(permission);
                }
            }
            save();
            setState(SessionState.OPENED_TOKEN_UPDATED, null);
        }
        return true;
    }

    public void closeAndClearTokenInformation() {
        prefs().edit().clear().apply();
        accessToken = null;
        profile = null;
        permissions = new ArrayList<String>();
        setState(SessionState.CLOSED, null);
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public SessionState getState() {
        return state;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public List<String> getPermissions() {
        return Collections.unmodifiableList(new ArrayList<String>(permissions));
    }

    public void addCallback(StatusCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    static void addActiveSessionCallback(StatusCallback callback) {
        if (!activeSessionCallbacks.contains(callback)) {
            activeSessionCallbacks.add(callback);
        }
    }

    static void removeActiveSessionCallback(StatusCallback callback) {
        activeSessionCallbacks.remove(callback);
    }

    /** The signed-in person's profile, the "me" of the stand-in graph. */
    JSONObject getProfile() {
        return profile;
    }

    /** Keeps a post published through the stand-in graph and answers its id. */
    synchronized String addPost(String edge, Bundle parameters) {
        JSONObject post = new JSONObject();
        String id = profile.optString("id") + "_" + (posts.size() + 1);
        try {
            post.put("id", id);
            post.put("edge", edge);
            for (String key : parameters.keySet()) {
                Object value = parameters.get(key);
                if (value instanceof ParcelFileDescriptor) {
                    ParcelFileDescriptor file = (ParcelFileDescriptor) value;
                    post.put(key, "attachment of " + file.getStatSize() + " bytes");
                    file.close();
                } else {
                    post.put(key, String.valueOf(value));
                }
            }
        } catch (Exception e) {
            throw new FacebookException("the post could not be kept: " + e);
        }
        posts.add(post);
        return id;
    }

    private void setState(SessionState newState, Exception exception) {
        state = newState;
        List<StatusCallback> told = new ArrayList<StatusCallback>(callbacks);
        if (this == activeSession) {
            for (StatusCallback callback : new ArrayList<StatusCallback>(activeSessionCallbacks)) {
                if (!told.contains(callback)) {
                    told.add(callback);
                }
            }
        }
        for (StatusCallback callback : told) {
            callback.call(this, newState, exception);
        }
    }

    private void startLoginActivity(Activity activity, List<String> asked, String signedInName) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putStringArrayListExtra(LoginActivity.EXTRA_PERMISSIONS, new ArrayList<String>(asked));
        if (signedInName != null) {
            intent.putExtra(LoginActivity.EXTRA_SIGNED_IN_NAME, signedInName);
        }
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    private static JSONObject profileOf(Intent data) {
        String firstName = data.getStringExtra(LoginActivity.EXTRA_FIRST_NAME).trim();
        String lastName = data.getStringExtra(LoginActivity.EXTRA_LAST_NAME).trim();
        String email = data.getStringExtra(LoginActivity.EXTRA_EMAIL).trim();
        try {
            JSONArray friends = new JSONArray();
            String typed = data.getStringExtra(LoginActivity.EXTRA_FRIENDS);
            Matcher friend = Pattern.compile("([^<,]+)<([^>]+)>").matcher(typed == null ? "" : typed);
            while (friend.find()) {
                String[] name = friend.group(1).trim().split("\\s+", 2);
                friends.put(person(name[0], name.length > 1 ? name[1] : "", friend.group(2).trim()));
            }
            return person(firstName, lastName, email).put("friends", friends);
        } catch (JSONException e) {
            throw new FacebookException(e.toString());
        }
    }

    private static JSONObject person(String firstName, String lastName, String email) throws JSONException {
        return new JSONObject()
                .put("id", idForEmail(email))
                .put("name", (firstName + " " + lastName).trim())
                .put("first_name", firstName)
                .put("last_name", lastName)
                .put("email", email);
    }

    /** The same email always gives the same 16-digit user id. */
    private static String idForEmail(String email) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(email.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8));
            BigInteger number = new BigInteger(1, Arrays.copyOf(digest, 8));
            return String.format(Locale.ROOT, "1%015d", number.mod(BigInteger.TEN.pow(15)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String newToken() {
        byte[] bytes = new byte[24];
        new SecureRandom().nextBytes(bytes);
        return String.format("%048x", new BigInteger(1, bytes));
    }

    private void save() {
        prefs().edit()
                .putString(KEY_TOKEN, accessToken)
                .putString(KEY_PERMISSIONS, TextUtils.join(",", permissions))
                .putString(KEY_PROFILE, profile.toString())
                .apply();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static List<String> split(String joined) {
        List<String> list = new ArrayList<String>();
        for (String part : joined.split(",")) {
            if (part.length() > 0) {
                list.add(part);
            }
        }
        return list;
    }
}
