// Stand-in for the app's server: the inbox (news and rewards), feedback on a visit, the friend who
// referred a visit, Facebook friends and invitations, surveys, and beacon entries and exits.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import static standin.server.Exchange.fail;
import static standin.server.Exchange.json;
import static standin.server.Exchange.message;
import static standin.server.Exchange.ok;

final class Social {

    private final State state;
    private final Loyalty loyalty;

    Social(State state, Loyalty loyalty) {
        this.state = state;
        this.loyalty = loyalty;
    }

    void register(ReplacementServer s) {
        s.on("GET", "/api/inbox", this::inbox);
        s.on("PUT", "/api/inbox/mark_read", this::markRead);
        s.on("DELETE", "/api/inbox/*", this::delete);
        s.on("POST", "/api/feedback", this::createFeedback);
        s.on("PUT", "/api/feedback/*", this::updateFeedback);
        s.on("GET", "/api/checkins/*/referral_friends", this::friends);
        s.on("PUT", "/api/checkins/*", this::referredBy);
        s.on("GET", "/api/facebook/friends", this::facebookFriends);
        s.on("POST", "/api/facebook/invitations", this::invite);
        s.on("GET", "/api/surveys", x -> {
            x.user();
            return ok(state.surveys);
        });
        s.on("POST", "/api/surveys/*/responses", this::answer);
        s.on("POST", "/api/beacons", x -> beacon(x, "beacon_entry"));
        s.on("DELETE", "/api/beacons", x -> beacon(x, "beacon_exit"));
    }

    // Inbox

    private Exchange.Reply inbox(Exchange x) {
        State.User u = x.user();
        List<State.Notification> news = new ArrayList<>();
        for (State.Notification n : state.notifications) if (n.userId.equals(u.id) && !n.deleted) news.add(0, n);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("notifications", news);
        body.put("rewards", loyalty.openRewards(u));
        body.put("badges", badges(u));
        body.put("redeemables", state.card.get("redeemables"));
        body.put("pinned_message", state.rules.get("pinned_message").getAsString());
        return ok(body);
    }

    /** A badge for each challenge the member has met: as many visits as the challenge asks for. */
    private List<Map<String, Object>> badges(State.User u) {
        long visits = state.checkins.stream().filter(c -> c.userId.equals(u.id) && "loyalty".equals(c.status)).count();
        List<Map<String, Object>> badges = new ArrayList<>();
        for (JsonElement e : state.card.getAsJsonArray("challenges")) {
            JsonObject challenge = e.getAsJsonObject();
            if (visits >= challenge.get("visits_needed").getAsInt())
                badges.add(Map.of("id", challenge.get("id").getAsInt(), "challenge_campaign_id", challenge.get("id").getAsInt(), "published", true));
        }
        return badges;
    }

    /** Marks the news items ("user_notifications") or rewards ("rewards") named, comma-separated, as read. */
    private Exchange.Reply markRead(Exchange x) {
        State.User u = x.user();
        List<String> ids = new ArrayList<>();
        for (String key : new String[] {"user_notifications", "rewards"})
            if (x.p(key) != null) for (String id : x.p(key).split(",")) if (!id.isBlank()) ids.add(id.trim());
        String now = Exchange.now();
        for (String id : ids) {
            State.Notification n = notification(u, id);
            State.Reward r = reward(u, id);
            if (n == null && r == null) throw fail(404, message("There is no item " + id + "."));
            if (n != null && n.read_at == null) {
                n.read_at = now;
                n.status = x.p("event_type") == null ? "read" : x.p("event_type");
            }
            if (r != null && r.read_at == null) r.read_at = now;
        }
        return ok(message("Marked as read."));
    }

    /** Removes a news item or reward from the inbox; removing it again is no error. */
    private Exchange.Reply delete(Exchange x) {
        State.User u = x.user();
        State.Notification n = notification(u, x.args.get(0));
        State.Reward r = reward(u, x.args.get(0));
        if (n == null && r == null) throw fail(404, message("There is no such item."));
        if (n != null) n.deleted = true;
        if (r != null) r.deleted = true;
        return ok(message("Deleted."));
    }

    private State.Notification notification(State.User u, String id) {
        for (State.Notification n : state.notifications) if (n.userId.equals(u.id) && n.id.equals(id)) return n;
        return null;
    }

    private State.Reward reward(State.User u, String id) {
        for (State.Reward r : state.rewards) if (r.userId.equals(u.id) && String.valueOf(r.id).equals(id)) return r;
        return null;
    }

    // Feedback and referrals

    private Exchange.Reply createFeedback(Exchange x) {
        State.User u = x.user();
        String target = x.need("checkin_id");
        ownVisit(u, target);
        State.Feedback f = new State.Feedback();
        f.id = state.nextId();
        f.userId = u.id;
        f.checkin_id = target;
        f.message = x.p("message");
        f.republishable = Exchange.flag(x.p("republishable"));
        f.fb_id = x.p("fb_id");
        f.created_at = Exchange.now();
        if (x.p("rating") != null) {
            f.rating = (int) Double.parseDouble(x.p("rating"));
            if (f.rating < 1 || f.rating > 5) throw fail(422, message("The rating must be from 1 to 5."));
        }
        attachMedia(x, f);
        state.feedback.add(f);
        return json(201, f);
    }

    /** Adds an uploaded photo or video to the feedback named by feedback_id, else the latest on the visit. */
    private Exchange.Reply updateFeedback(Exchange x) {
        State.User u = x.user();
        String target = x.args.get(0);
        ownVisit(u, target);
        State.Feedback found = null;
        for (State.Feedback f : state.feedback)
            if (f.userId.equals(u.id) && f.checkin_id.equals(target)
                    && (x.p("feedback_id") == null || x.p("feedback_id").isEmpty() || f.id.equals(x.p("feedback_id")))) found = f;
        if (found == null) {
            found = new State.Feedback();
            found.id = state.nextId();
            found.userId = u.id;
            found.checkin_id = target;
            found.created_at = Exchange.now();
            state.feedback.add(found);
        }
        attachMedia(x, found);
        return ok(found);
    }

    private static void attachMedia(Exchange x, State.Feedback f) {
        if (x.p("photo_url") != null) f.photo_url = x.p("photo_url");
        if (x.p("video_url") != null) f.video_url = x.p("video_url");
    }

    /** Feedback may be on a check-in or a redemption of the user's. */
    private void ownVisit(State.User u, String id) {
        boolean own = state.checkins.stream().anyMatch(c -> c.userId.equals(u.id) && c.id.equals(id))
                || state.redemptions.stream().anyMatch(r -> r.userId.equals(u.id) && r.id.equals(id));
        if (!own) throw fail(404, message("There is no such visit."));
    }

    private State.Checkin ownCheckin(State.User u, String id) {
        for (State.Checkin c : state.checkins) if (c.userId.equals(u.id) && c.id.equals(id)) return c;
        throw fail(404, message("There is no such visit."));
    }

    /** The other members, any of whom may have referred this visit. */
    private Exchange.Reply friends(Exchange x) {
        State.User u = x.user();
        ownCheckin(u, x.args.get(0));
        List<Map<String, String>> friends = new ArrayList<>();
        for (State.User other : state.users) {
            if (other == u) continue;
            Map<String, String> f = new LinkedHashMap<>();
            f.put("id", other.id);
            f.put("first_name", other.first_name);
            f.put("last_name", other.last_name);
            f.put("avatar_remote_url", other.avatar_remote_url);
            friends.add(f);
        }
        return ok(friends);
    }

    private Exchange.Reply referredBy(Exchange x) {
        State.User u = x.user();
        State.Checkin c = ownCheckin(u, x.args.get(0));
        State.User friend = state.userById(x.need("friend_to_refer"));
        if (friend == null || friend == u) throw fail(422, message("Choose a friend from the list."));
        if (c.referredBy != null && !c.referredBy.equals(friend.id))
            throw fail(422, message("A friend is already thanked for this visit."));
        c.referredBy = friend.id;
        c.for_referring_full_name = String.join(" ", Stream.of(friend.first_name, friend.last_name).filter(s -> s != null && !s.isBlank()).toList());
        return ok(c);
    }

    // Facebook

    /** Facebook ids of the other members, so the app leaves them out of the invitation list. */
    private Exchange.Reply facebookFriends(Exchange x) {
        State.User u = x.user();
        List<String> ids = new ArrayList<>();
        for (State.User other : state.users) if (other != u && other.fb_uid != null) ids.add(other.fb_uid);
        return ok(ids);
    }

    private Exchange.Reply invite(Exchange x) {
        State.User u = x.user();
        JsonArray invitations = JsonParser.parseString(x.need("invitation")).getAsJsonArray();
        int limit = state.cardInt("facebook_invitees_limit");
        if (limit > 0 && invitations.size() > limit) throw fail(422, message("You can invite up to " + limit + " friends at a time."));
        for (JsonElement e : invitations) {
            JsonObject friend = e.getAsJsonObject();
            Map<String, String> data = new LinkedHashMap<>();
            for (String key : new String[] {"fb_uid", "first_name", "last_name", "email"})
                data.put(key, friend.has(key) ? friend.get(key).getAsString() : "");
            state.events.add(new State.Event("facebook_invitation", u.id, data));
        }
        return ok(message(invitations.size() + " invitations sent."));
    }

    // Surveys and beacons

    private Exchange.Reply answer(Exchange x) {
        State.User u = x.user();
        JsonObject question = null;
        for (JsonElement survey : state.surveys)
            if (survey.getAsJsonObject().get("id").getAsString().equals(x.args.get(0)))
                for (JsonElement q : survey.getAsJsonObject().getAsJsonArray("survey_questions"))
                    if (q.getAsJsonObject().get("id").getAsString().equals(x.p("survey_question_id"))) question = q.getAsJsonObject();
        if (question == null) throw fail(404, message("There is no such survey question."));
        List<String> options = x.params.getOrDefault("survey_option_id[]", List.of());
        for (String option : options) {
            boolean known = false;
            for (JsonElement o : question.getAsJsonArray("question_options"))
                known |= o.getAsJsonObject().get("id").getAsString().equals(option);
            if (!known) throw fail(422, message("There is no such answer."));
        }
        Map<String, String> data = new LinkedHashMap<>();
        data.put("survey_id", x.args.get(0));
        data.put("survey_question_id", x.p("survey_question_id"));
        data.put("survey_option_ids", String.join(",", options));
        data.put("value", x.p("value"));
        state.events.add(new State.Event("survey_response", u.id, data));
        return ok(message("Thank you for your answer."));
    }

    private Exchange.Reply beacon(Exchange x, String kind) {
        State.User u = x.user();
        Map<String, String> data = new LinkedHashMap<>();
        data.put("beacon_uuid", x.need("beacon_uuid"));
        data.put("beacon_major", x.p("beacon_major"));
        data.put("beacon_minor", x.p("beacon_minor"));
        state.events.add(new State.Event(kind, u.id, data));
        return ok(message("Recorded."));
    }
}
