// Part of the stand-in for the Siaranku backend (see Backend.java), because the real service is not
// reachable here. The friend modes of FriendListS: the lists (a30), answering a request (a31),
// removing a friend (a18) and sending coins to a friend (a32). Friendships are the pairs in seed
// "friends" ([id, id], either order); pending requests are the {"from", "to"} entries in seed
// "friend_requests"; both and the users' "coin" change in memory.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Friends {

    static final String SIGNED_OUT = "Session has ended. Please login again.";

    /** My pending requests (fl_nme1) and my friends (fl_nme2), items {fl_id, fl_nme, fl_pc}. */
    static JSONObject a30(Backend b, JSONObject req) throws JSONException {
        JSONObject me = b.user(req);
        if (me == null)
            return Backend.refuse(SIGNED_OUT, -1);
        String my = me.getString("id");
        JSONArray pending = new JSONArray();
        JSONArray requests = b.seed.getJSONArray("friend_requests");
        for (int i = 0; i < requests.length(); i++)
            if (requests.getJSONObject(i).getString("to").equals(my))
                pending.put(entry(b, requests.getJSONObject(i).getString("from")));
        JSONArray friends = new JSONArray();
        JSONArray pairs = b.seed.getJSONArray("friends");
        for (int i = 0; i < pairs.length(); i++) {
            JSONArray pair = pairs.getJSONArray(i);
            if (pair.getString(0).equals(my))
                friends.put(entry(b, pair.getString(1)));
            else if (pair.getString(1).equals(my))
                friends.put(entry(b, pair.getString(0)));
        }
        return Backend.ok().put("fl_nme1", pending).put("fl_nme2", friends);
    }

    /** Accepts (act_a_f "accept") or rejects (act_r_f "reject") the request fuid sent me. */
    static JSONObject a31(Backend b, JSONObject req) throws JSONException {
        JSONObject me = b.user(req);
        if (me == null)
            return Backend.refuse(SIGNED_OUT, -1);
        String action = req.optString("action");
        if (!action.equals("accept") && !action.equals("reject"))
            return Backend.refuse("Unknown action", 0);
        JSONArray requests = b.seed.getJSONArray("friend_requests");
        int at = -1;
        for (int i = 0; i < requests.length(); i++)
            if (requests.getJSONObject(i).getString("from").equals(req.optString("fuid"))
                    && requests.getJSONObject(i).getString("to").equals(me.getString("id")))
                at = i;
        if (at < 0)
            return Backend.refuse("Friend request not found", 0);
        requests.remove(at);
        if (action.equals("reject"))
            return Backend.ok().put("arp_dcn", "Friend request rejected");
        b.seed.getJSONArray("friends").put(new JSONArray().put(me.getString("id")).put(req.optString("fuid")));
        return Backend.ok().put("arp_dcn", "Friend request accepted");
    }

    /** Ends the friendship with fuid (or fuid_encode), on both sides. */
    static JSONObject a18(Backend b, JSONObject req) throws JSONException {
        JSONObject me = b.user(req);
        if (me == null)
            return Backend.refuse(SIGNED_OUT, -1);
        // FriendListS sends the id as fuid, the watch screen the chat's encoded id as fuid_encode
        String fuid = req.optString("fuid").isEmpty() ? Watch.decodeId(req.optString("fuid_encode")) : req.optString("fuid");
        int at = pair(b, me.getString("id"), fuid);
        if (at < 0)
            return Backend.refuse("Not in your friend list", 0);
        b.seed.getJSONArray("friends").remove(at);
        return Backend.ok().put("arp_dcn", "Friend removed");
    }

    /** Moves coin from my balance to my friend fuid's; the reply carries my new balance (gft_cn). */
    static JSONObject a32(Backend b, JSONObject req) throws JSONException {
        JSONObject me = b.user(req);
        if (me == null)
            return Backend.refuse(SIGNED_OUT, -1);
        JSONObject friend = b.seedItem("users", req.optString("fuid"));
        if (friend == null || pair(b, me.getString("id"), friend.getString("id")) < 0)
            return Backend.refuse("Not in your friend list", 0);
        int coin;
        try {
            coin = Integer.parseInt(req.optString("coin").trim());
        } catch (NumberFormatException e) {
            coin = 0;
        }
        if (coin <= 0)
            return Backend.refuse("Enter the number of coins to send", 0);
        if (coin > me.getInt("coin"))
            return Backend.refuse("Not enough coins", 0);
        me.put("coin", me.getInt("coin") - coin);
        friend.put("coin", friend.getInt("coin") + coin);
        return Backend.ok().put("arp_dcn", coin + " coins sent to " + friend.getString("name"))
                .put("gft_cn", String.valueOf(me.getInt("coin")));
    }

    /** How many friends the user has. */
    static int count(Backend b, String id) throws JSONException {
        JSONArray pairs = b.seed.getJSONArray("friends");
        int n = 0;
        for (int i = 0; i < pairs.length(); i++)
            if (pairs.getJSONArray(i).getString(0).equals(id) || pairs.getJSONArray(i).getString(1).equals(id))
                n++;
        return n;
    }

    /** The index of the friendship of users one and other in seed "friends", or -1. */
    static int pair(Backend b, String one, String other) throws JSONException {
        JSONArray pairs = b.seed.getJSONArray("friends");
        for (int i = 0; i < pairs.length(); i++) {
            JSONArray pair = pairs.getJSONArray(i);
            if ((pair.getString(0).equals(one) && pair.getString(1).equals(other))
                    || (pair.getString(0).equals(other) && pair.getString(1).equals(one)))
                return i;
        }
        return -1;
    }

    private static JSONObject entry(Backend b, String id) throws JSONException {
        JSONObject u = b.seedItem("users", id);
        return new JSONObject().put("fl_id", id).put("fl_nme", u.getString("name")).put("fl_pc", u.getString("pic"));
    }
}
