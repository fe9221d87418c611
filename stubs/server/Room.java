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

final class Room {

    static final String SESSION_ENDED = "Session has ended. Please login again.";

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
}
