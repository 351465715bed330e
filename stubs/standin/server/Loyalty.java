// Stand-in for the app's server: the business card and version note, check-ins, balance, account
// history, redemptions and coupons. Balances are worked out from the check-ins and redemptions.
//
// The programme: a check-in earns points_per_dollar points for each whole dollar on the receipt, times
// the member's level multiplier. Every redemption_mark points gives a reward worth banked_reward_value
// dollars; those dollars are the banked rewards, spent by redeeming an amount or the reward itself.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static standin.server.Exchange.fail;
import static standin.server.Exchange.json;
import static standin.server.Exchange.message;
import static standin.server.Exchange.ok;

final class Loyalty {

    /** A receipt barcode: 4-digit store number, 6-digit receipt number, then the amount in cents if printed. */
    static final Pattern RECEIPT = Pattern.compile("(\\d{4})(\\d{6})(\\d{0,6})");
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private final State state;

    Loyalty(State state) {
        this.state = state;
    }

    void register(ReplacementServer s) {
        s.on("GET", "/api/cards", x -> ok(List.of(state.card)));
        s.on("GET", "/api/version", x -> state.version == null
                ? new Exchange.Reply(200, "application/json; charset=utf-8", new byte[0]) : ok(state.version));
        s.on("POST", "/admin/version", this::setVersion);
        s.on("DELETE", "/admin/version", x -> {
            state.version = null;
            return ok(message("The version note was cleared."));
        });
        s.on("GET", "/api/checkins", x -> ok(checkinsOf(x.user())));
        s.on("POST", "/api/checkins", this::checkIn);
        s.on("GET", "/api/transactions/*", this::transaction);
        s.on("POST", "/admin/sales", this::sale);
        s.on("GET", "/api/balance", x -> ok(balance(x.user())));
        s.on("GET", "/api/account_history", this::history);
        s.on("GET", "/api/redemptions", x -> ok(redemptionsOf(x.user())));
        s.on("POST", "/api/redemptions", this::redeem);
        s.on("DELETE", "/api/redemptions/*", this::cancel);
        s.on("POST", "/api/coupons", this::coupon);
    }

    /** Takes force_upgrade, note and notification_style ("popup" or another style) as form or JSON. */
    private Exchange.Reply setVersion(Exchange x) {
        State.Version v = new State.Version();
        v.force_upgrade = Exchange.flag(x.p("force_upgrade"));
        v.note = x.need("note");
        v.notification_style = x.p("notification_style") == null ? "popup" : x.p("notification_style");
        state.version = v;
        return ok(v);
    }

    // Check-ins

    private Exchange.Reply checkIn(Exchange x) {
        State.User u = x.user();
        String code = blankToNull(x.p("bar_code"));
        if (code == null) code = blankToNull(x.p("qr_decoded"));
        if (code != null) {
            Matcher m = RECEIPT.matcher(code.trim());
            JsonObject location = m.matches() ? locationByStore(m.group(1), "barcode") : null;
            if (location == null) throw fail(406, message("This code is not accepted. Check the code on your receipt and try again."));
            double amount = amount(x, m.group(3).isEmpty() ? null : Integer.parseInt(m.group(3)) / 100.0);
            return json(201, withSurvey(x, record(u, location, points(u, amount), "receipt:" + m.group(1) + m.group(2), "loyalty", null)));
        }
        String receiptUrl = blankToNull(x.p("receipt_url"));
        if (receiptUrl != null) {
            JsonObject location = state.location(String.valueOf(x.p("location_id")));
            if (location == null || !"image".equals(location.get("effective_validation_type").getAsString()))
                throw fail(406, message("This store does not take receipt photos."));
            // Without an amount the store reads the total off the photo later: no points until then.
            boolean pending = blankToNull(x.p("receipt_amount")) == null;
            State.Checkin c = record(u, location, pending ? 0 : points(u, amount(x, null)), "photo:" + receiptUrl, "loyalty", null);
            c.receipt_picture_url = receiptUrl;
            c.pending_refresh = pending;
            return json(201, c);
        }
        String beacon = blankToNull(x.p("beacon_uuid"));
        if (beacon != null) {
            JsonObject location = state.location(String.valueOf(x.p("beacon_major")));
            if (location == null || !beacon.equalsIgnoreCase(state.cardText("beacon_uuid")))
                throw fail(406, message("This beacon does not belong to the business."));
            String visit = "beacon:" + u.id + ":" + location.get("id").getAsString() + ":" + LocalDate.now(ZoneOffset.UTC);
            int points = (int) (state.rule("beacon_visit_points") * level(lifetime(u)).get("points_multiplier").getAsDouble());
            return json(201, record(u, location, points, visit, "loyalty", "You already checked in at this store today."));
        }
        throw fail(406, message("No receipt code was given."));
    }

    /** A member's first visit, checked in with a receipt code, brings the business's web survey (on this server). */
    private State.Checkin withSurvey(Exchange x, State.Checkin c) {
        if (Boolean.TRUE.equals(c.first_galberia_at_business))
            c.survey_url = "http://" + x.http.getRequestHeaders().getFirst("Host") + state.rules.get("first_visit_survey").getAsString();
        return c;
    }

    /**
     * The amount printed in the code, else the one the app sent; 412 asks the app for it when there
     * is neither.
     */
    private double amount(Exchange x, Double printed) {
        String text = blankToNull(x.p("receipt_amount"));
        if (printed == null && text == null) throw fail(412, message("Please enter the amount on your receipt."));
        double amount;
        try {
            amount = printed != null ? printed : Double.parseDouble(text);
        } catch (NumberFormatException e) {
            throw fail(422, message("The receipt amount is not a number."));
        }
        double minimum = Double.parseDouble(state.cardText("min_checkin_amount"));
        if (amount < minimum) throw fail(422, message(String.format("The receipt must be at least $%.2f.", minimum)));
        return amount;
    }

    private int points(State.User u, double amount) {
        double multiplier = level(lifetime(u)).get("points_multiplier").getAsDouble();
        return (int) Math.floor(Math.floor(amount) * state.rule("points_per_dollar") * multiplier);
    }

    /**
     * Records a check-in that earns points, refusing with 422 a receipt (or beacon visit, or coupon)
     * already used, and gives a reward for each redemption mark the new total passes.
     */
    State.Checkin record(State.User u, JsonObject location, int points, String key, String status, String repeatMessage) {
        for (State.Checkin c : state.checkins)
            if (key.equals(c.code)) throw fail(422, message(repeatMessage != null ? repeatMessage : "This receipt was already checked in."));
        State.Checkin c = new State.Checkin();
        c.id = state.nextId();
        c.userId = u.id;
        c.code = key;
        c.created_at = Exchange.now();
        c.business_id = state.cardText("business_id");
        c.status = status;
        c.points_earned = points;
        if (location != null) {
            c.location_id = location.get("id").getAsString();
            c.location_name = location.get("name").getAsString();
            c.allows_rating = true;
            c.max_rating = 5;
            c.first_galberia_at_business = checkinsOf(u).stream().noneMatch(each -> each.location_id != null);
            if (c.first_galberia_at_business) c.first_checkin_message = state.rules.get("first_checkin_message").getAsString();
        }
        int before = lifetime(u);
        state.checkins.add(c);
        int mark = state.cardInt("redemption_mark");
        for (int n = before / mark + 1; n <= (before + points) / mark; n++) giveMarkReward(u);
        c.points_available = (int) pointsBalance(u);
        c.current_membership_level = level(lifetime(u)).get("level").getAsString();
        return c;
    }

    private void giveMarkReward(State.User u) {
        State.Reward r = newReward(u, state.cardText("base_redeemable_name"), state.cardText("base_redeemable_description"),
                state.cardText("base_redeemable_image"), String.valueOf(state.cardInt("banked_reward_value")));
        r.fromMark = true;
        r.gift_reason = "You reached " + state.cardInt("redemption_mark") + " points.";
        r.gifted_for_type = "loyalty";
    }

    State.Reward newReward(State.User u, String name, String description, String thumbnail, String discount) {
        State.Reward r = new State.Reward();
        r.id = Integer.parseInt(state.nextId());
        r.userId = u.id;
        r.name = name;
        r.description = description;
        r.thumbnail = thumbnail;
        r.discount_amount = discount;
        r.business_id = state.cardText("business_id");
        r.start_date = r.start_date_tz = Exchange.now();
        state.rewards.add(r);
        return r;
    }

    private Exchange.Reply transaction(Exchange x) {
        State.User u = x.user();
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("checkins", checkinsOf(u).stream().filter(c -> c.id.equals(x.args.get(0))).toList());
        body.put("redemptions", redemptionsOf(u).stream().filter(r -> r.id.equals(x.args.get(0))).toList());
        if (((List<?>) body.get("checkins")).isEmpty() && ((List<?>) body.get("redemptions")).isEmpty())
            throw fail(404, message("Transaction not found."));
        return ok(body);
    }

    /**
     * A sale rung up at a store's till for a member (email or user_id, location_id, amount): recorded
     * as a check-in, whose id names the transaction. Answers the data of the push the server sends the
     * member's phone for it: the alert ("payload"), the transaction ("t") and the member ("u").
     */
    private Exchange.Reply sale(Exchange x) {
        State.User u = x.p("user_id") != null ? state.userById(x.p("user_id")) : state.userByEmail(x.need("email"));
        if (u == null) throw fail(404, message("No such member."));
        JsonObject location = state.location(x.need("location_id"));
        if (location == null) throw fail(422, message("No such store."));
        double amount = amount(x, Double.parseDouble(x.need("amount")));
        State.Checkin c = record(u, location, points(u, amount), "sale:" + state.checkins.size(), "loyalty", null);
        return json(201, Map.of("payload", "You earned " + c.points_earned + " points at " + c.location_name + ".", "t", c.id, "u", u.id));
    }

    // Balance and history

    List<State.Checkin> checkinsOf(State.User u) {
        return state.checkins.stream().filter(c -> c.userId.equals(u.id)).toList();
    }

    int lifetime(State.User u) {
        return checkinsOf(u).stream().mapToInt(c -> c.points_earned).sum();
    }

    private List<State.Redemption> activeSpending(State.User u) {
        return state.redemptions.stream().filter(r -> r.userId.equals(u.id) && !r.cancelled).toList();
    }

    double pointsBalance(State.User u) {
        return lifetime(u) - activeSpending(u).stream().mapToDouble(r -> r.points).sum();
    }

    double bankedDollars(State.User u) {
        long earned = state.rewards.stream().filter(r -> r.userId.equals(u.id) && r.fromMark).count();
        return earned * state.cardInt("banked_reward_value") - activeSpending(u).stream().mapToDouble(r -> r.dollars).sum();
    }

    /** The member level whose points range holds the given lifetime points. */
    JsonObject level(int points) {
        JsonArray levels = state.card.getAsJsonArray("membership_levels");
        for (JsonElement l : levels)
            if (points >= l.getAsJsonObject().get("min_points").getAsInt() && points <= l.getAsJsonObject().get("max_points").getAsInt())
                return l.getAsJsonObject();
        return levels.get(levels.size() - 1).getAsJsonObject();
    }

    /**
     * Rewards the user can still use: not deleted, expired or redeemed. Mark rewards are also limited
     * to what the banked dollars still cover, the oldest counting as spent first.
     */
    List<State.Reward> openRewards(State.User u) {
        String now = Exchange.now();
        List<State.Reward> open = new ArrayList<>();
        List<State.Reward> mark = new ArrayList<>();
        for (State.Reward r : state.rewards) {
            if (!r.userId.equals(u.id) || r.deleted || (r.end_date != null && r.end_date.compareTo(now) < 0)) continue;
            if (activeSpending(u).stream().anyMatch(d -> String.valueOf(r.id).equals(d.rewardId))) continue;
            (r.fromMark ? mark : open).add(r);
        }
        int covered = (int) Math.floor(bankedDollars(u) / state.cardInt("banked_reward_value") + 1e-9);
        open.addAll(mark.subList(Math.max(0, mark.size() - covered), mark.size()));
        open.sort(Comparator.comparingInt(r -> r.id));
        return open;
    }

    private Map<String, Object> balance(State.User u) {
        JsonObject level = level(lifetime(u));
        long visits = checkinsOf(u).stream().filter(c -> c.location_id != null).count();
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("first_name", u.first_name);
        b.put("last_name", u.last_name);
        b.put("email", u.email);
        b.put("birthday", u.birthday);
        b.put("net_balance", bankedDollars(u));
        b.put("total_credits", lifetime(u));
        b.put("total_point_credits", lifetime(u));
        b.put("points_balance", pointsBalance(u));
        b.put("pending_points", 0);
        b.put("banked_rewards", bankedDollars(u));
        b.put("banked_reward_value", state.cardInt("banked_reward_value"));
        b.put("total_redeemable_visits", visits);
        b.put("total_visits", visits);
        b.put("initial_visits", 0);
        b.put("membership_level", level.get("level").getAsString());
        b.put("membership_level_id", level.get("id").getAsInt());
        b.put("membership_program_id", level.get("membership_program_id").getAsInt());
        return b;
    }

    private Exchange.Reply history(Exchange x) {
        State.User u = x.user();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (State.Checkin c : checkinsOf(u)) {
            Map<String, Object> row = row(c.id, c.created_at, c.location_name == null ? "Bonus points" : "Visit at " + c.location_name,
                    "You earned " + c.points_earned + " points.", "Checkin", "+" + c.points_earned);
            rows.add(row);
        }
        for (State.Redemption r : redemptionsOf(u)) {
            if (r.cancelled) continue;
            Map<String, Object> row = row(r.id, r.created_at, "Redemption", r.redeemed_item, "Redemption",
                    r.points > 0 ? "-" + (int) r.points + " points" : String.format("-$%.2f", r.redeemed_points));
            row.put("expired", "expired".equals(r.code_status));
            row.put("event_details", r);
            rows.add(row);
        }
        rows.sort(Comparator.comparingInt((Map<String, Object> row) -> Integer.parseInt((String) row.get("id"))).reversed());
        rows.forEach(row -> row.remove("id"));
        return ok(rows);
    }

    private static Map<String, Object> row(String id, String date, String title, String description, String event, String value) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", id);
        row.put("date", date);
        row.put("title", title);
        row.put("description", description);
        row.put("event_name", event);
        row.put("event_value", value);
        return row;
    }

    // Redemptions

    List<State.Redemption> redemptionsOf(State.User u) {
        Instant now = Instant.now();
        List<State.Redemption> list = state.redemptions.stream().filter(r -> r.userId.equals(u.id)).toList();
        for (State.Redemption r : list)
            r.code_status = r.cancelled ? "cancelled" : now.isBefore(r.expiresAt) ? "unused" : "expired";
        return list;
    }

    /** Redeems a reward (reward_id), a catalogue item for points (redeemable_id) or banked dollars (redeemed_points). */
    private Exchange.Reply redeem(Exchange x) {
        State.User u = x.user();
        if (redemptionsOf(u).stream().anyMatch(r -> "unused".equals(r.code_status)))
            throw fail(406, message("You already have an active code. Use it or cancel it before asking for another."));
        State.Redemption r = new State.Redemption();
        String rewardId = x.p("reward_id");
        String redeemableId = x.p("redeemable_id");
        if (rewardId != null) {
            State.Reward reward = openRewards(u).stream().filter(w -> String.valueOf(w.id).equals(rewardId)).findFirst()
                    .orElseThrow(() -> fail(422, message("This reward is not available.")));
            r.rewardId = rewardId;
            r.redeemed_item = reward.name;
            r.redeemable_id = reward.redeemable_id == null ? null : String.valueOf(reward.redeemable_id);
            r.points_requested = r.redeemed_points = reward.discount_amount == null ? 0 : Double.parseDouble(reward.discount_amount);
            if (reward.fromMark) r.dollars = r.redeemed_points;
        } else if (redeemableId != null) {
            JsonObject item = state.redeemable(redeemableId);
            if (item == null) throw fail(422, message("There is no such reward."));
            double cost = item.get("points").getAsDouble();
            if (cost > pointsBalance(u))
                throw fail(422, message("You need " + (int) cost + " points for " + item.get("name").getAsString() + "."));
            r.points = r.points_requested = r.redeemed_points = cost;
            r.redeemable_id = redeemableId;
            r.redeemed_item = item.get("name").getAsString();
        } else {
            double dollars;
            try {
                dollars = Double.parseDouble(x.need("redeemed_points"));
            } catch (NumberFormatException e) {
                throw fail(422, message("The amount is not a number."));
            }
            double max = Double.parseDouble(state.cardText("max_redemption_amount"));
            if (dollars <= 0) throw fail(422, message("Enter an amount to redeem."));
            if (max > 0 && dollars > max) throw fail(422, message(String.format("You can redeem up to $%.2f at a time.", max)));
            if (dollars > bankedDollars(u) + 1e-9)
                throw fail(422, message(String.format("You have $%.2f in banked rewards.", bankedDollars(u))));
            r.dollars = r.points_requested = r.redeemed_points = dollars;
            r.redeemed_item = String.format("$%.2f off", dollars);
        }
        Instant now = Instant.now();
        r.id = state.nextId();
        r.userId = u.id;
        r.redemption_expiry = state.cardInt("redemption_expiry");
        r.expiresAt = now.plus(r.redemption_expiry, ChronoUnit.MINUTES);
        r.created_at = r.updated_at = Exchange.time(now);
        r.expiring_on = Exchange.time(r.expiresAt);
        r.internal_tracking_code = Exchange.random(CODE_CHARS, 6);
        r.code_status = "unused";
        r.redemption_message = "Show this code to the cashier before it expires.";
        r.redemption_bg_url = state.cardText("background_url");
        state.redemptions.add(r);
        return json(201, r);
    }

    /** Cancels an unused code and gives back what it took; cancelling twice is no error. */
    private Exchange.Reply cancel(Exchange x) {
        State.User u = x.user();
        State.Redemption r = redemptionsOf(u).stream().filter(each -> each.id.equals(x.args.get(0))).findFirst()
                .orElseThrow(() -> fail(404, message("Redemption not found.")));
        if ("expired".equals(r.code_status)) throw fail(422, message("Code expired"));
        r.cancelled = true;
        r.code_status = "cancelled";
        r.updated_at = Exchange.now();
        return ok(message("Your code was cancelled."));
    }

    /** A coupon from business.json, good once per user: bonus points, or a reward in the inbox. */
    private Exchange.Reply coupon(Exchange x) {
        State.User u = x.user();
        String code = x.need("code");
        JsonObject coupon = null;
        for (JsonElement c : state.coupons)
            if (c.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(code)) coupon = c.getAsJsonObject();
        if (coupon == null) throw fail(422, message("This code is not valid."));
        String name = coupon.get("code").getAsString();
        if (state.events.stream().anyMatch(e -> e.kind.equals("coupon") && e.userId.equals(u.id) && name.equals(e.data.get("code"))))
            throw fail(422, message("You have already used this code."));
        if (coupon.has("points")) {
            record(u, null, coupon.get("points").getAsInt(), "coupon:" + u.id + ":" + name, "gift", null);
        } else {
            JsonObject item = state.redeemable(coupon.get("redeemable_id").getAsString());
            State.Reward r = newReward(u, item.get("name").getAsString(), item.get("description").getAsString(),
                    item.get("thumb_image").getAsString(), item.get("discount_amount").getAsString());
            r.redeemable_id = item.get("id").getAsInt();
            r.gift_reason = "Coupon " + name;
            r.gifted_for_type = "coupon";
            r.end_date = r.end_date_tz = Exchange.time(Instant.now().plus(state.rule("reward_valid_days"), ChronoUnit.DAYS));
        }
        state.events.add(new State.Event("coupon", u.id, Map.of("code", name)));
        return ok(message(coupon.get("message").getAsString()));
    }

    // Helpers

    private JsonObject locationByStore(String storeNumber, String validationType) {
        for (JsonElement l : state.card.getAsJsonArray("locations")) {
            JsonObject location = l.getAsJsonObject();
            if (location.getAsJsonObject("location_extra").get("store_number").getAsString().equals(storeNumber)
                    && validationType.equals(location.get("effective_validation_type").getAsString())) return location;
        }
        return null;
    }

    private static String blankToNull(String s) {
        return s == null || s.isBlank() ? null : s;
    }
}
