// Part of the stand-in for the Siaranku backend (see Backend.java), because the real service is not
// reachable here. The home screen's modes: top rank (a34), news (a35), sign-out (a36) and the promo
// claim (a38).
//
// Ranks come from the seed list "spends": one entry per purchase a user made for a host,
// {"user", "host", "coin" spent, "gold" the host received, and "time" in epoch ms or "days_ago"}.
// Seed entries use "days_ago" so the history stays recent; modes that record a spend add "time".
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Home {

    private Home() {
    }

    /** The session rule for modes a guest may use: an empty token is a guest, any other must be live. */
    static boolean endedToken(Backend b, JSONObject req) throws JSONException {
        return !req.optString("token").isEmpty() && b.user(req) == null;
    }

    /** Top rank: hosts by gold received in this month and the three before, users by coins spent. */
    static JSONObject a34(Backend b, JSONObject req) throws JSONException {
        if (endedToken(b, req))
            return Backend.refuse("Session has ended. Please login again.", -1);
        LocalDate today = LocalDate.now();

        // topr_opt1 is "host": the keys are the English month names, as the app builds them
        JSONObject hosts = new JSONObject();
        for (int back = 0; back < 4; back++) {
            LocalDate month = today.withDayOfMonth(1).minusMonths(back);
            String name = month.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH);
            hosts.put(name, rank(b, "host", month, month.plusMonths(1)));
        }

        // topr_opt2 is "spender": er_dt61..64 are Today, Week, Month and All
        JSONObject spenders = new JSONObject();
        spenders.put("er_dt61", rank(b, "user", today, today.plusDays(1)));
        spenders.put("er_dt62", rank(b, "user", today.minusDays(6), today.plusDays(1)));
        spenders.put("er_dt63", rank(b, "user", today.withDayOfMonth(1), today.plusDays(1)));
        spenders.put("er_dt64", rank(b, "user", LocalDate.MIN, today.plusDays(1)));

        return Backend.ok().put("host", hosts).put("spender", spenders);
    }

    /** Hosts ("host") by gold received, or users ("user") by coins spent, on days from..until-1. */
    static JSONArray rank(Backend b, String who, LocalDate from, LocalDate until) throws JSONException {
        Map<String, Integer> sums = new LinkedHashMap<>();
        JSONArray spends = b.seed.getJSONArray("spends");
        for (int i = 0; i < spends.length(); i++) {
            JSONObject s = spends.getJSONObject(i);
            LocalDate day = s.has("time")
                    ? Instant.ofEpochMilli(s.getLong("time")).atZone(ZoneId.systemDefault()).toLocalDate()
                    : LocalDate.now().minusDays(s.getInt("days_ago"));
            if (day.isBefore(from) || !day.isBefore(until)) continue;
            String id = s.getString(who);
            sums.put(id, sums.getOrDefault(id, 0) + s.getInt(who.equals("host") ? "gold" : "coin"));
        }
        List<Map.Entry<String, Integer>> order = new ArrayList<>(sums.entrySet());
        order.sort((x, y) -> y.getValue() - x.getValue());

        JSONArray rows = new JSONArray();
        for (Map.Entry<String, Integer> e : order) {
            JSONObject p = b.seedItem(who.equals("host") ? "hosts" : "users", e.getKey());
            JSONObject row = new JSONObject()
                    .put("topr_id", p.getString("id"))
                    .put("topr_name", p.getString("name"))
                    .put("topr_pc", p.getString("pic"))
                    .put("topr_lvl", p.getString("level"));
            rows.put(row.put(who.equals("host") ? "topr_gold" : "topr_coin", String.valueOf(e.getValue())));
        }
        return rows;
    }

    /** One news item of a banner. */
    static JSONObject a35(Backend b, JSONObject req) throws JSONException {
        if (endedToken(b, req))
            return Backend.refuse("Session has ended. Please login again.", -1);
        JSONObject news = b.seedItem("news", req.optString("nid"));
        if (news == null)
            return Backend.refuse("News not found.", 0);
        return Backend.ok()
                .put("news_ttl", news.getString("title"))
                .put("news_tm", news.getString("time"))
                .put("news_cnt", news.getString("content"));
    }

    /** Sign-out: the token ends here, so later requests carrying it answer arp_ec -1. */
    static JSONObject a36(Backend b, JSONObject req) throws JSONException {
        if (b.user(req) == null)
            return Backend.refuse("Session has ended. Please login again.", -1);
        b.sessions.endToken(req.optString("token"));
        return Backend.ok().put("arp_dcn", "You have signed out.");
    }

    /** Promo claim: the promo's coins are credited once per user. */
    static JSONObject a38(Backend b, JSONObject req) throws JSONException {
        JSONObject user = b.user(req);
        if (user == null)
            return Backend.refuse("Please login to claim the promo.", -1);
        JSONObject promo = b.seed.getJSONObject("promo");
        if (!promo.getString("id").equals(req.optString("promo_id")))
            return Backend.refuse("This promo has ended.", 0);
        if (claimed(promo, user.getString("id")))
            return Backend.refuse("You have already claimed this promo.", 0);
        promo.getJSONArray("claimed").put(user.getString("id"));
        user.put("coin", user.getInt("coin") + promo.getInt("coin"));
        return Backend.ok().put("arp_dcn", "You got " + promo.getInt("coin") + " coins.");
    }

    /** The promo id a2 offers to the request's user: none once that user has claimed it. */
    static String offeredPromo(Backend b, JSONObject req) throws JSONException {
        JSONObject promo = b.seed.getJSONObject("promo");
        JSONObject user = b.user(req);
        return user != null && claimed(promo, user.getString("id")) ? "" : promo.getString("id");
    }

    private static boolean claimed(JSONObject promo, String userId) throws JSONException {
        JSONArray claimed = promo.getJSONArray("claimed");
        for (int i = 0; i < claimed.length(); i++)
            if (claimed.getString(i).equals(userId))
                return true;
        return false;
    }
}
