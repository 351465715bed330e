// Stand-in for the app's server: everything the replacement server holds, in memory. The business
// (its card, rules, coupons and surveys) is loaded from business.json; the rest is what the app sent.
// Record fields are named as the app's JSON names them, so a record is sent as it is; transient
// fields stay on the server.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class State {

    public final List<User> users = new ArrayList<>();
    public final List<Checkin> checkins = new ArrayList<>();
    public final List<Redemption> redemptions = new ArrayList<>();
    public final List<Reward> rewards = new ArrayList<>();
    public final List<Notification> notifications = new ArrayList<>();
    public final List<Feedback> feedback = new ArrayList<>();
    /** Things only recorded: Facebook invitations, survey answers, beacon entries and exits. */
    public final List<Event> events = new ArrayList<>();
    /** Uploaded objects by "bucket/key". */
    public final Map<String, Upload> uploads = new LinkedHashMap<>();
    /** The version note the app gets at launch; null lets the launch go on. */
    public Version version;

    final JsonObject card;
    final JsonObject rules;
    final JsonArray coupons;
    final JsonArray surveys;
    private int lastId;

    State(Path dataFile) throws IOException {
        JsonObject data = JsonParser.parseString(Files.readString(dataFile, StandardCharsets.UTF_8)).getAsJsonObject();
        card = data.getAsJsonObject("card");
        rules = data.getAsJsonObject("rules");
        coupons = data.getAsJsonArray("coupons");
        surveys = data.getAsJsonArray("surveys");
    }

    /** Ids are one sequence over every record, so an id names one thing only. */
    String nextId() {
        return String.valueOf(++lastId);
    }

    User userById(String id) {
        for (User u : users) if (u.id.equals(id)) return u;
        return null;
    }

    User userByEmail(String email) {
        for (User u : users) if (u.email != null && u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    JsonObject location(String id) {
        for (JsonElement l : card.getAsJsonArray("locations"))
            if (l.getAsJsonObject().get("id").getAsString().equals(id)) return l.getAsJsonObject();
        return null;
    }

    JsonObject redeemable(String id) {
        for (JsonElement r : card.getAsJsonArray("redeemables"))
            if (r.getAsJsonObject().get("id").getAsString().equals(id)) return r.getAsJsonObject();
        return null;
    }

    int cardInt(String key) {
        JsonElement value = card.get(key);
        return value == null || value.getAsString().isEmpty() ? 0 : (int) Double.parseDouble(value.getAsString());
    }

    String cardText(String key) {
        JsonElement value = card.get(key);
        return value == null ? null : value.getAsString();
    }

    int rule(String key) {
        return rules.get(key).getAsInt();
    }

    public static final class User {
        public String id, authentication_token, first_name, last_name, email, phone, birthday, anniversary, gender,
                address_line1, city, state, zip_code, work_zipcode, secondary_email, preferred_locale, fb_uid,
                avatar_remote_url, favourite_locations, referral_code, referral_path, user_code, user_as_barcode,
                user_as_qrcode, card_number;
        public String[] preferred_menu_items;
        public Map<String, String> profile_field_answers = new LinkedHashMap<>();
        public boolean facebook_signup, email_verified, marketing_email_subscription, marketing_pn_subscription,
                wants_menu_notifications, passcode_configured;
        public transient String salt, passwordHash, gcmToken, accessToken, invitedBy, resetToken;
    }

    public static final class Checkin {
        public String id, created_at, location_id, location_name, business_id, status, current_membership_level,
                first_checkin_message, receipt_picture_url, for_referring_full_name, survey_url;
        public int points_earned, points_available, max_rating;
        public Boolean first_galberia_at_business;
        public boolean allows_rating, pending_refresh;
        /** The receipt, beacon visit or coupon this check-in used; the same one is refused later. */
        public transient String userId, code, referredBy, receiptAmount;
    }

    public static final class Redemption {
        public String id, internal_tracking_code, code_status, redemption_message, redeemed_item, redeemable_id,
                created_at, updated_at, expiring_on, redemption_bg_url;
        public double points_requested, redeemed_points;
        public int redemption_expiry;
        public transient String userId, rewardId;
        /** What it took: dollars from the banked rewards, points from the points balance. */
        public transient double dollars, points;
        public transient Instant expiresAt;
        public transient boolean cancelled;
    }

    public static final class Reward {
        public int id;
        public Integer redeemable_id;
        public String name, description, thumbnail, discount_amount, gift_reason, gifted_for_type, start_date,
                start_date_tz, end_date, end_date_tz, read_at, business_id;
        /** fromMark: given for crossing the redemption mark, so it is worth banked dollars. */
        public transient boolean fromMark, deleted;
        public transient String userId;
    }

    public static final class Notification {
        public String id, message, kind, status, created_at, sent_at, read_at;
        public transient String userId;
        public transient boolean deleted;
    }

    public static final class Feedback {
        public String id, checkin_id, message, photo_url, video_url, fb_id, created_at;
        public Integer rating;
        public boolean republishable;
        public transient String userId;
    }

    public static final class Event {
        public final String kind, userId, at = Exchange.now();
        public final Map<String, String> data;

        Event(String kind, String userId, Map<String, String> data) {
            this.kind = kind;
            this.userId = userId;
            this.data = data;
        }
    }

    public static final class Upload {
        public final byte[] bytes;
        public final String type;

        Upload(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = Objects.requireNonNullElse(type, "application/octet-stream");
        }
    }

    public static final class Version {
        public boolean force_upgrade;
        public String note, notification_style;
    }
}
