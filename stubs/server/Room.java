// Part of the stand-in for the Siaranku backend (see Backend.java), because the real service is not
// reachable here. The rest of watching a broadcast (StreamS; BroadcastS uses a14-a16 too): the 60 s
// room refresh (a14), the VIP seats (a15 list, a9 one seat, a10 take a seat), a member's profile
// (a16 with fuid_encode), the host's profile and following it (a7, a5, a8), friend requests (a17)
// and song requests (a11 list, a12 send, a13 top up). Coins spent on seats and requests go to the
// host as gold and are recorded in seed "spends" {user, host, coin, gold, time}.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class Room {

    static final String SESSION_ENDED = "Session has ended. Please login again.";
    /** An empty VIP seat's price; taking a seat over costs what its holder paid and SEAT_STEP more. */
    static final int SEAT_PRICE = 100, SEAT_STEP = 50;
    /** A song request's price, and what one top-up adds. */
    static final int REQUEST_COIN = 20, TOP_UP_COIN = 10;

    private Room() {
    }

    /** The live state of a broadcast, every 60 s: host (online, banned, followed, gold), bots, spenders. */
    static JSONObject a14(Backend b, JSONObject req) throws JSONException {
        JSONObject user = b.user(req);
        if (user == null) return Backend.refuse(SESSION_ENDED, -1);
        JSONObject bc = b.seedItem("broadcasts", req.optString("bc_id"));
        if (bc == null) return Backend.refuse("Broadcast not found.", 0);
        JSONObject host = b.seedItem("hosts", bc.getString("host"));
        return Backend.ok()
                .put("er_nm1", new JSONObject()
                        .put("er_olS", bc.getString("state").equals("next") ? "0" : "1")
                        .put("er_bnStt", host.optBoolean("banned") ? "y" : "n")
                        .put("er_st_fol", Watch.following(b, user, host) ? "1" : "0")
                        .put("er_gd", String.valueOf(host.getInt("gold"))))
                .put("er_nm3", new JSONObject().put("er_dt3", Watch.bots(bc)))
                .put("er_nm6", b.watch.spenders(bc));
    }

    /** The VIP seats of a broadcast and my coins. */
    static JSONObject a15(Backend b, JSONObject req) throws JSONException {
        JSONObject user = b.user(req);
        if (user == null) return Backend.refuse(SESSION_ENDED, -1);
        JSONObject bc = b.seedItem("broadcasts", req.optString("bc_id"));
        if (bc == null) return Backend.refuse("Broadcast not found.", 0);
        return Backend.ok()
                .put("er_nm4", new JSONObject().put("gft_cn", String.valueOf(user.getInt("coin"))))
                .put("er_nm2", new JSONObject().put("er_dt12", b.watch.seats(bc)));
    }

    /** A chat member's profile by the encoded id the chat gives out (a16 with fuid_encode). */
    static JSONObject profile(Backend b, JSONObject req) throws JSONException {
        JSONObject user = b.user(req);
        if (user == null) return Backend.refuse(SESSION_ENDED, -1);
        String id = Watch.decodeId(req.optString("fuid_encode"));
        JSONObject member = id == null ? null : b.seedItem("users", id);
        if (member == null) return Backend.refuse("User not found.", 0);
        return Backend.ok()
                .put("er_nme", member.getString("name"))
                .put("er_pc", member.getString("pic"))
                .put("er_lv", "icn_newbie0" + member.getString("level") + ".png")
                .put("er_gd", String.valueOf(member.getInt("gold")))
                .put("lg_nfs", String.valueOf(Profile.count(b, "follows", "host", id)))
                .put("lg_nfl", String.valueOf(Profile.count(b, "follows", "user", id)))
                .put("er_st_fr", Friends.pair(b, user.getString("id"), id) >= 0 ? "1" : "0");
    }

    /** The host's profile: name, picture, level, gold, fans, following and whether I follow. */
    static JSONObject a7(Backend b, JSONObject req) throws JSONException {
        JSONObject user = b.user(req);
        if (user == null) return Backend.refuse(SESSION_ENDED, -1);
        JSONObject bc = b.seedItem("broadcasts", req.optString("bc_id"));
        if (bc == null) return Backend.refuse("Broadcast not found.", 0);
        JSONObject host = b.seedItem("hosts", bc.getString("host"));
        return Backend.ok()
                .put("er_nme", host.getString("name"))
                .put("er_pc", host.getString("pic"))
                .put("er_lv", host.getString("level"))
                .put("er_gd", String.valueOf(host.getInt("gold")))
                .put("lg_nfs", String.valueOf(Profile.count(b, "follows", "host", host.getString("id"))))
                .put("lg_nfl", String.valueOf(Profile.count(b, "follows", "user", host.getString("id"))))
                .put("er_st_fol", Watch.following(b, user, host) ? "1" : "0");
    }

    /** Follow (a5) or unfollow (a8) the broadcast's host: a {user, host} entry in seed "follows". */
    static JSONObject follow(Backend b, JSONObject req, boolean on) throws JSONException {
        JSONObject user = b.user(req);
        if (user == null) return Backend.refuse(SESSION_ENDED, -1);
        JSONObject bc = b.seedItem("broadcasts", req.optString("bc_id"));
        if (bc == null) return Backend.refuse("Broadcast not found.", 0);
        JSONObject host = b.seedItem("hosts", bc.getString("host"));
        JSONArray follows = b.seed.getJSONArray("follows");
        for (int i = follows.length() - 1; i >= 0; i--)
            if (follows.getJSONObject(i).getString("user").equals(user.getString("id"))
                    && follows.getJSONObject(i).getString("host").equals(host.getString("id")))
                follows.remove(i);
        if (on)
            follows.put(new JSONObject().put("user", user.getString("id")).put("host", host.getString("id")));
        return Backend.ok().put("arp_dcn", (on ? "You follow " : "You no longer follow ") + host.getString("name") + ".");
    }

    /** A friend request to a chat member by encoded id; it waits in seed "friend_requests". */
    static JSONObject a17(Backend b, JSONObject req) throws JSONException {
        JSONObject user = b.user(req);
        if (user == null) return Backend.refuse(SESSION_ENDED, -1);
        String me = user.getString("id"), id = Watch.decodeId(req.optString("fuid_encode"));
        if (id == null || b.seedItem("users", id) == null || id.equals(me))
            return Backend.refuse("User not found.", 0);
        if (Friends.pair(b, me, id) >= 0) return Backend.refuse("You are friends already.", 0);
        JSONArray requests = b.seed.getJSONArray("friend_requests");
        for (int i = 0; i < requests.length(); i++) {
            JSONObject r = requests.getJSONObject(i);
            if (r.getString("from").equals(me) && r.getString("to").equals(id))
                return Backend.refuse("Friend request already sent.", 0);
        }
        requests.put(new JSONObject().put("from", me).put("to", id));
        return Backend.ok().put("arp_dcn", "Friend request sent.");
    }

    /** One VIP seat (pos 1-5): its holder, and the rank and price of taking it. */
    static JSONObject a9(Backend b, JSONObject req) throws JSONException {
        JSONObject user = b.user(req);
        if (user == null) return Backend.refuse(SESSION_ENDED, -1);
        JSONObject bc = b.seedItem("broadcasts", req.optString("bc_id"));
        String pos = req.optString("pos");
        if (bc == null || !pos.matches("[1-5]")) return Backend.refuse("Seat not found.", 0);
        JSONObject seat = seat(bc, pos);
        JSONObject holder = seat == null ? null : b.seedItem("users", seat.getString("user"));
        return Backend.ok().put("vp_obj", new JSONObject()
                .put("vp_nme", holder == null ? "" : holder.getString("name"))
                .put("vp_pc", holder == null ? "" : holder.getString("pic"))
                .put("vp_rk", holder == null ? "" : "Level " + holder.getString("level"))
                .put("vp_nx_rk_desc", "V.I.P " + pos)
                .put("vp_nx_prc", String.valueOf(seatPrice(seat))));
    }

    /** Takes a VIP seat for its price: the coins go to the host as gold and the seat is mine. */
    static JSONObject a10(Backend b, JSONObject req) throws JSONException {
        JSONObject user = b.user(req);
        if (user == null) return Backend.refuse(SESSION_ENDED, -1);
        JSONObject bc = b.seedItem("broadcasts", req.optString("bc_id"));
        String pos = req.optString("pos");
        if (bc == null || !pos.matches("[1-5]")) return Backend.refuse("Seat not found.", 0);
        JSONObject seat = seat(bc, pos);
        if (seat != null && seat.getString("user").equals(user.getString("id")))
            return Backend.refuse("This seat is yours already.", 0);
        int price = seatPrice(seat);
        if (!spend(b, user, bc, price)) return Backend.refuse("Koin tidak cukup", 0);
        if (seat == null) {
            seat = new JSONObject().put("pos", pos);
            Shop.list(bc, "seats").put(seat);
        }
        seat.put("user", user.getString("id")).put("coin", price);
        return Backend.ok().put("arp_dcn", "V.I.P " + pos + " is yours.");
    }

    /** The song requests of a broadcast, most coins first, and my coins. */
    static JSONObject a11(Backend b, JSONObject req) throws JSONException {
        JSONObject user = b.user(req);
        if (user == null) return Backend.refuse(SESSION_ENDED, -1);
        JSONObject bc = b.seedItem("broadcasts", req.optString("bc_id"));
        if (bc == null) return Backend.refuse("Broadcast not found.", 0);
        return Backend.ok()
                .put("rq_nme", new JSONObject().put("rq_lrq", Watch.requests(bc)))
                .put("er_nm4", new JSONObject().put("gft_cn", String.valueOf(user.getInt("coin"))));
    }

    /** A song request for REQUEST_COIN coins; it waits (status "2") in the broadcast's list. */
    static JSONObject a12(Backend b, JSONObject req) throws JSONException {
        JSONObject user = b.user(req);
        if (user == null) return Backend.refuse(SESSION_ENDED, -1);
        JSONObject bc = b.seedItem("broadcasts", req.optString("bc_id"));
        if (bc == null) return Backend.refuse("Broadcast not found.", 0);
        if (req.optString("request").trim().isEmpty()) return Backend.refuse("Write a request first.", 0);
        if (!spend(b, user, bc, REQUEST_COIN)) return Backend.refuse("Koin tidak cukup", 0);
        JSONArray requests = Shop.list(bc, "requests");
        requests.put(new JSONObject().put("id", String.valueOf(requests.length() + 1))
                .put("text", req.optString("request").trim()).put("sender", user.getString("name"))
                .put("coin", REQUEST_COIN).put("status", "2"));
        sortRequests(bc);
        return Backend.ok().put("arp_dcn", "Request sent.");
    }

    /** Tops up a waiting request by TOP_UP_COIN coins, which moves it up the list. */
    static JSONObject a13(Backend b, JSONObject req) throws JSONException {
        JSONObject user = b.user(req);
        if (user == null) return Backend.refuse(SESSION_ENDED, -1);
        JSONObject bc = b.seedItem("broadcasts", req.optString("bc_id"));
        JSONObject rq = bc == null ? null : Shop.find(Shop.list(bc, "requests"), "id", req.optString("tid"));
        if (rq == null || !rq.getString("status").equals("2"))
            return Backend.refuse("This request is not waiting.", 0);
        if (!spend(b, user, bc, TOP_UP_COIN)) return Backend.refuse("Koin tidak cukup", 0);
        rq.put("coin", rq.getInt("coin") + TOP_UP_COIN);
        sortRequests(bc);
        return Backend.ok().put("arp_dcn", "Request topped up.");
    }

    /**
     * Spending rule for gifts, seats and requests: with coins enough, the user pays, the broadcast's
     * host gets as much gold, and the spend is recorded in seed "spends". False when coins are short.
     */
    static boolean spend(Backend b, JSONObject user, JSONObject bc, int coin) throws JSONException {
        if (coin <= 0 || user.getInt("coin") < coin) return false;
        JSONObject host = b.seedItem("hosts", bc.getString("host"));
        user.put("coin", user.getInt("coin") - coin);
        host.put("gold", host.getInt("gold") + coin);
        b.seed.getJSONArray("spends").put(new JSONObject().put("user", user.getString("id"))
                .put("host", host.getString("id")).put("coin", coin).put("gold", coin)
                .put("time", System.currentTimeMillis()));
        return true;
    }

    private static JSONObject seat(JSONObject bc, String pos) throws JSONException {
        return Shop.find(Shop.list(bc, "seats"), "pos", pos);
    }

    private static int seatPrice(JSONObject seat) throws JSONException {
        return seat == null ? SEAT_PRICE : seat.getInt("coin") + SEAT_STEP;
    }

    /** Waiting requests by coins, most first; the others keep their place before them. */
    private static void sortRequests(JSONObject bc) throws JSONException {
        JSONArray requests = bc.getJSONArray("requests");
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < requests.length(); i++) list.add(requests.getJSONObject(i));
        list.sort((x, y) -> rank(y) - rank(x));
        bc.put("requests", new JSONArray(list));
    }

    private static int rank(JSONObject rq) {
        return rq.optString("status").equals("2") ? rq.optInt("coin") : Integer.MAX_VALUE;
    }
}
