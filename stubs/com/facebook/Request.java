// Stand-in for the Facebook SDK 3.x Request. There is no network: the stand-in graph answers from
// what the Session holds. GET "me" gives the profile typed on the sign-in screen (only the asked
// "fields", if given), GET "me/friends" gives the friends typed there (the same fields), and a
// POST to "me/<edge>" keeps the post in the session and answers its id, once "publish_actions" is
// granted. Any other path, or no open session, answers an error.
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Request {

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public interface GraphUserListCallback {
        void onCompleted(List<GraphUser> users, Response response);
    }

    private final Session session;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;
    private Bundle parameters;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        this.parameters = parameters == null ? new Bundle() : new Bundle(parameters);
        this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(Response response) {
                if (callback != null) {
                    GraphObject me = response.getGraphObject();
                    callback.onCompleted(me == null ? null : me.cast(GraphUser.class), response);
                }
            }
        });
    }

    public static Request newMyFriendsRequest(Session session, final GraphUserListCallback callback) {
        return new Request(session, "me/friends", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(Response response) {
                if (callback == null) {
                    return;
                }
                List<GraphUser> users = null;
                if (response.getGraphObject() != null) {
                    users = new ArrayList<GraphUser>();
                    JSONArray data = response.getGraphObject().getInnerJSONObject().optJSONArray("data");
                    for (int i = 0; data != null && i < data.length(); i++) {
                        users.add(GraphObject.Factory.create(data.optJSONObject(i), GraphUser.class));
                    }
                }
                callback.onCompleted(users, response);
            }
        });
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : new Bundle(parameters);
    }

    public RequestAsyncTask executeAsync() {
        RequestAsyncTask task = new RequestAsyncTask(this);
        task.execute();
        return task;
    }

    Callback getCallback() {
        return callback;
    }

    /** Answers the request from the stand-in graph. */
    Response executeAndWait() {
        if (session == null || !session.isOpened()) {
            return error("An active access token must be used to query information about the current user.");
        }
        try {
            if (httpMethod == HttpMethod.GET && graphPath.equals("me")) {
                return answer(selectFields(session.getProfile()));
            }
            if (httpMethod == HttpMethod.GET && graphPath.equals("me/friends")) {
                JSONArray friends = session.getProfile().optJSONArray("friends");
                JSONArray data = new JSONArray();
                for (int i = 0; friends != null && i < friends.length(); i++) {
                    data.put(selectFields(friends.getJSONObject(i)));
                }
                return answer(new JSONObject().put("data", data));
            }
            if (httpMethod == HttpMethod.POST && graphPath.startsWith("me/")) {
                if (!session.getPermissions().contains("publish_actions")) {
                    return error("(#200) The user hasn't authorized the application to perform this action");
                }
                return answer(new JSONObject().put("id", session.addPost(graphPath.substring(3), parameters)));
            }
        } catch (JSONException e) {
            return error(e.toString());
        }
        return error("(#803) Some of the aliases you requested do not exist: " + graphPath);
    }

    private JSONObject selectFields(JSONObject profile) throws JSONException {
        String fields = parameters.getString("fields");
        if (fields == null) {
            return new JSONObject(profile.toString());
        }
        JSONObject selected = new JSONObject().put("id", profile.get("id"));
        for (String field : fields.split(",")) {
            if (profile.has(field.trim())) {
                selected.put(field.trim(), profile.get(field.trim()));
            }
        }
        return selected;
    }

    private static Response answer(JSONObject json) {
        return new Response(GraphObject.Factory.create(json), null);
    }

    private static Response error(String message) {
        return new Response(null, new FacebookRequestError(message));
    }
}
