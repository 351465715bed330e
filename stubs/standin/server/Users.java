// Stand-in for the app's server: users and sessions (sign-up, sign-in, Facebook sign-in and linking,
// forgotten password, profile updates, sign-out).
package standin.server;

import com.google.gson.JsonElement;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import java.security.GeneralSecurityException;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static standin.server.Exchange.errors;
import static standin.server.Exchange.fail;
import static standin.server.Exchange.json;
import static standin.server.Exchange.message;
import static standin.server.Exchange.ok;
import static standin.server.Exchange.one;

final class Users {

    /** The profile keys a user may set, as the app sends them (inside user[...] at sign-up). */
    private static final String[] PROFILE = {"first_name", "last_name", "phone", "birthday", "anniversary", "gender",
            "address_line1", "city", "state", "zip_code", "work_zipcode", "secondary_email", "preferred_locale",
            "avatar_remote_url", "card_number", "marketing_email_subscription", "marketing_pn_subscription",
            "wants_menu_notifications"};
    private static final String TOKEN_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
    private static final Pattern ANSWER_KEY = Pattern.compile("profile_field_answers\\[(.+)]");
    /** Dates as the app sends them: year first (y/m/d, y-m-d) or day first (d/m/y). */
    private static final Pattern DATE = Pattern.compile("(\\d{4})[-/](\\d{1,2})[-/](\\d{1,2})|(\\d{1,2})/(\\d{1,2})/(\\d{4})");

    private final State state;
    private final Loyalty loyalty;

    Users(State state, Loyalty loyalty) {
        this.state = state;
        this.loyalty = loyalty;
    }

    void register(ReplacementServer s) {
        s.on("POST", "/api/users", this::signUp);
        s.on("POST", "/api/users/login", this::signIn);
        s.on("POST", "/api/users/facebook", this::facebook);
        s.on("POST", "/api/users/forgot_password", this::forgotPassword);
        s.on("GET", "/api/users", x -> ok(x.user()));
        s.on("PUT", "/api/users", this::update);
        s.on("PUT", "/api/users/async", this::update);
        s.on("PUT", "/api/users/connect_facebook", this::connectFacebook);
        s.on("DELETE", "/api/users/logout", this::logout);
    }

    private Exchange.Reply signUp(Exchange x) {
        String email = x.p("user[email]");
        String password = x.p("user[password]");
        checkEmail(email, null);
        checkNewPassword(password, x.p("user[password_confirmation]"));
        State.User u = create(email, password);
        applyProfile(x, u, "user[%s]");
        u.gcmToken = x.p("user[gcm_token]");
        return json(201, signIn(u));
    }

    private Exchange.Reply signIn(Exchange x) {
        State.User u = state.userByEmail(String.valueOf(x.p("user[email]")));
        if (u == null || !hash(String.valueOf(x.p("user[password]")), u.salt).equals(u.passwordHash))
            throw fail(422, errors("base", "Invalid email or password."));
        if (x.p("user[gcm_token]") != null) u.gcmToken = x.p("user[gcm_token]");
        u.facebook_signup = false;
        return ok(signIn(u));
    }

    /** Finds the user by Facebook id, then by e-mail, else makes one (facebook_signup tells which). */
    private Exchange.Reply facebook(Exchange x) {
        String fbUid = x.need("fb_uid");
        String email = x.p("email");
        State.User u = null;
        for (State.User each : state.users) if (fbUid.equals(each.fb_uid)) u = each;
        if (u == null && email != null && !email.isBlank()) u = state.userByEmail(email);
        if (u == null) {
            if (email != null && !email.isBlank()) checkEmail(email, null);
            u = create(email == null || email.isBlank() ? null : email, Exchange.random(TOKEN_CHARS, 24));
            applyProfile(x, u, "%s");
            u.facebook_signup = true;
        } else {
            u.facebook_signup = false;
        }
        u.fb_uid = fbUid;
        u.accessToken = x.p("access_token");
        if (x.p("gcm_token") != null) u.gcmToken = x.p("gcm_token");
        return ok(signIn(u));
    }

    private Exchange.Reply forgotPassword(Exchange x) {
        State.User u = state.userByEmail(String.valueOf(x.p("email")));
        if (u == null) throw fail(422, one("error", "Email not found"));
        u.resetToken = Exchange.random(TOKEN_CHARS, 24);
        return ok(one("message", "Instructions to reset your password were sent to " + u.email + "."));
    }

    /** PUT of flat form keys or a JSON body; only the keys sent change. */
    private Exchange.Reply update(Exchange x) {
        State.User u = x.user();
        String email = x.p("email");
        if (email != null && !email.equalsIgnoreCase(u.email)) checkEmail(email, u);
        String password = x.p("password");
        if (password != null) {
            if (!hash(String.valueOf(x.p("current_password")), u.salt).equals(u.passwordHash))
                throw fail(422, errors("current_password", "is invalid"));
            checkNewPassword(password, x.p("password_confirmation"));
        }
        String favourites = x.p("favourite_locations");
        if (favourites != null && !favourites.isEmpty())
            for (String id : favourites.split(","))
                if (state.location(id.trim()) == null) throw fail(422, errors("favourite_locations", "is invalid"));
        Map<String, String> answers = answers(x);
        String inviteCode = x.p("invite_code");
        State.User inviter = null;
        if (inviteCode != null) {
            for (State.User each : state.users)
                if (each != u && inviteCode.trim().equalsIgnoreCase(each.referral_code)) inviter = each;
            if (inviter == null) throw fail(422, message("Invalid code"));
            if (u.invitedBy != null && !u.invitedBy.equals(inviter.id)) throw fail(422, message("You have already used an invite code."));
        }

        if (email != null) u.email = email;
        if (password != null) setPassword(u, password);
        if (favourites != null) u.favourite_locations = favourites;
        if (inviter != null && u.invitedBy == null)
            loyalty.record(inviter, null, state.rule("invite_points"), "invite:" + u.id, "referral", null);
        if (inviter != null) u.invitedBy = inviter.id;
        u.profile_field_answers.putAll(answers);
        if (x.params.containsKey("preferred_menu_items[]"))
            u.preferred_menu_items = x.params.get("preferred_menu_items[]").toArray(new String[0]);
        if (x.p("gcm_token") != null) u.gcmToken = x.p("gcm_token");
        applyProfile(x, u, "%s");
        return ok(u);
    }

    private Exchange.Reply connectFacebook(Exchange x) {
        State.User u = x.user();
        String fbUid = x.p("fb_uid");
        for (State.User each : state.users)
            if (each != u && fbUid != null && fbUid.equals(each.fb_uid)) throw fail(422, errors("fb_uid", "has already been taken"));
        if (fbUid != null) u.fb_uid = fbUid;
        if (x.p("access_token") != null) u.accessToken = x.p("access_token");
        if (x.p("secondary_email") != null) u.secondary_email = x.p("secondary_email");
        if (x.p("android_token") != null) u.gcmToken = x.p("android_token");
        return ok(u);
    }

    /** Ends the session of the token sent; a token already ended is no error, so retries are safe. */
    private Exchange.Reply logout(Exchange x) {
        try {
            x.user().authentication_token = null;
        } catch (Exchange.Reply notSignedIn) {
            // already signed out
        }
        return ok(one("message", "Signed out."));
    }

    // Helpers

    private void checkEmail(String email, State.User owner) {
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw fail(422, errors("email", "is invalid"));
        State.User other = state.userByEmail(email);
        if (other != null && other != owner) throw fail(422, errors("email", "has already been taken"));
    }

    private static void checkNewPassword(String password, String confirmation) {
        if (password == null || password.length() < 6)
            throw fail(422, errors("password", "is too short (minimum is 6 characters)"));
        if (confirmation != null && !confirmation.equals(password))
            throw fail(422, errors("password_confirmation", "doesn't match Password"));
    }

    private State.User create(String email, String password) {
        State.User u = new State.User();
        u.id = state.nextId();
        u.email = email;
        setPassword(u, password);
        u.referral_code = Exchange.random("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 6);
        u.referral_path = "/invite/" + u.referral_code;
        u.user_code = Exchange.random("0123456789", 12);
        u.user_as_barcode = u.user_code;
        u.user_as_qrcode = u.user_code;
        u.favourite_locations = "";
        state.users.add(u);
        State.Notification welcome = new State.Notification();
        welcome.id = state.nextId();
        welcome.userId = u.id;
        welcome.kind = "news";
        welcome.status = "sent";
        welcome.message = state.rules.get("welcome_message").getAsString();
        welcome.created_at = welcome.sent_at = Exchange.now();
        state.notifications.add(welcome);
        return u;
    }

    private static State.User signIn(State.User u) {
        if (u.authentication_token == null) u.authentication_token = Exchange.random(TOKEN_CHARS, 24);
        return u;
    }

    /** Sets each profile key that was sent; format names the parameter, e.g. "user[%s]". */
    private static void applyProfile(Exchange x, State.User u, String format) {
        for (String key : PROFILE) {
            String value = x.p(String.format(format, key));
            if (value != null && (key.equals("birthday") || key.equals("anniversary"))) value = date(value);
            if (value == null) continue;
            try {
                java.lang.reflect.Field field = State.User.class.getField(key);
                field.set(u, field.getType() == boolean.class ? (Object) Exchange.flag(value) : value);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A date kept as yyyy-MM-dd; a blank or unreadable one leaves the stored date (null). */
    private static String date(String value) {
        Matcher m = DATE.matcher(value.trim());
        if (!m.matches()) return null;
        try {
            return m.group(1) != null
                    ? LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))).toString()
                    : LocalDate.of(Integer.parseInt(m.group(6)), Integer.parseInt(m.group(5)), Integer.parseInt(m.group(4))).toString();
        } catch (DateTimeException e) {
            return null;
        }
    }

    /** Answers to the card's profile fields, from a JSON object or profile_field_answers[code] keys. */
    private Map<String, String> answers(Exchange x) {
        Map<String, String> answers = new LinkedHashMap<>();
        if (x.json != null && x.json.has("profile_field_answers"))
            for (Map.Entry<String, JsonElement> e : x.json.getAsJsonObject("profile_field_answers").entrySet())
                answers.put(e.getKey(), e.getValue().getAsString());
        for (Map.Entry<String, List<String>> e : x.params.entrySet()) {
            Matcher m = ANSWER_KEY.matcher(e.getKey());
            if (m.matches()) answers.put(m.group(1), e.getValue().get(0));
        }
        for (String code : answers.keySet()) {
            boolean known = false;
            for (JsonElement field : state.card.getAsJsonArray("profile_fields"))
                known |= field.getAsJsonObject().get("code").getAsString().equals(code);
            if (!known) throw fail(422, errors("profile_field_answers", "has no field " + code));
        }
        return answers;
    }

    private static void setPassword(State.User u, String password) {
        u.salt = Exchange.random(TOKEN_CHARS, 16);
        u.passwordHash = hash(password, u.salt);
    }

    private static String hash(String password, String salt) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes(), 10000, 256);
            return Base64.getEncoder().encodeToString(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
