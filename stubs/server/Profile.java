// Part of the stand-in for the Siaranku backend (see Backend.java), because the real service is not
// reachable here. The profile and account modes: the profile figures (a33), the photo upload (a26),
// the nickname (a25), the broadcast status (a24), the password (a23) and the referral programme
// (a48 state, a49 issue an ID, a47 submit a friend's ID). They change the seed "users" entries
// in memory; friends, friend requests, follows and referral IDs are seed lists of their own.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Base64;

final class Profile {

    private Profile() {
    }

    static final String ENDED = "Session has ended. Please login again.";

    /** Profile figures: name, coins, level, friends, fans, following and pending friend requests. */
    static JSONObject a33(Backend b, JSONObject req) throws JSONException {
        JSONObject user = b.user(req);
        if (user == null) return Backend.refuse(ENDED, -1);
        String id = user.getString("id");
        return Backend.ok()
                .put("lg_nme", user.getString("name"))
                .put("lg_cn", String.valueOf(user.getInt("coin")))
                .put("lg_lv", user.getString("level"))
                .put("lg_nfr", String.valueOf(Friends.count(b, id)))
                .put("lg_nfs", String.valueOf(count(b, "follows", "host", id)))
                .put("lg_nfl", String.valueOf(count(b, "follows", "user", id)))
                .put("lg_n_f_req", String.valueOf(count(b, "friend_requests", "to", id)));
    }

    /** Photo upload: a Base64 JPEG; the user's picture becomes a new name made from its bytes. */
    static JSONObject a26(Backend b, JSONObject req) throws JSONException {
        JSONObject user = b.user(req);
        if (user == null) return Backend.refuse(ENDED, -1);
        byte[] jpeg;
        try {
            jpeg = Base64.getDecoder().decode(req.optString("pp_blob"));
        } catch (IllegalArgumentException e) {
            jpeg = new byte[0];
        }
        if (jpeg.length < 4 || (jpeg[0] & 0xff) != 0xff || (jpeg[1] & 0xff) != 0xd8)
            return Backend.refuse("The picture could not be read.", 0);
        String pic = "u" + user.getString("id") + "_" + Integer.toHexString(Arrays.hashCode(jpeg)) + ".jpg";
        user.put("pic", pic);
        return Backend.ok().put("arp_dcn", "Profile picture changed.").put("upd_pp", pic);
    }

    /** Nickname. */
    static JSONObject a25(Backend b, JSONObject req) throws JSONException {
        JSONObject user = b.user(req);
        if (user == null) return Backend.refuse(ENDED, -1);
        String nickname = req.optString("nickname").trim();
        if (nickname.isEmpty()) return Backend.refuse("Nickname can not be empty.", 0);
        user.put("name", nickname);
        return Backend.ok().put("arp_dcn", "Nickname changed.").put("upd_nick", nickname);
    }

    /** Broadcast status. */
    static JSONObject a24(Backend b, JSONObject req) throws JSONException {
        JSONObject user = b.user(req);
        if (user == null) return Backend.refuse(ENDED, -1);
        String status = req.optString("status").trim();
        if (status.isEmpty()) return Backend.refuse("Broadcast status can not be empty.", 0);
        user.put("bc_status", status);
        return Backend.ok().put("arp_dcn", "Broadcast status changed.").put("lg_bc_st", status);
    }

    /** Password: the old one must match; the new one must not be empty. */
    static JSONObject a23(Backend b, JSONObject req) throws JSONException {
        JSONObject user = b.user(req);
        if (user == null) return Backend.refuse(ENDED, -1);
        if (!user.getString("password").equals(req.optString("old_pass")))
            return Backend.refuse("Old password is wrong.", 0);
        if (req.optString("new_pass").isEmpty())
            return Backend.refuse("New password can not be empty.", 0);
        user.put("password", req.optString("new_pass"));
        return Backend.ok().put("arp_dcn", "Password changed.");
    }

    /** Referral state: my referral ID and the friend's ID I submitted ("" when none). */
    static JSONObject a48(Backend b, JSONObject req) throws JSONException {
        JSONObject user = b.user(req);
        if (user == null) return Backend.refuse(ENDED, -1);
        String mine = referralOf(b, user.getString("id"));
        // ReferenceS shows ref_refid and keeps lg_ref in the session: both are my ID
        return Backend.ok()
                .put("ref_refid", mine)
                .put("lg_ref", mine)
                .put("ref_fren_refid", user.optString("ref_friend"));
    }

    /** Issues my referral ID once; asking again answers the same ID. */
    static JSONObject a49(Backend b, JSONObject req) throws JSONException {
        JSONObject user = b.user(req);
        if (user == null) return Backend.refuse(ENDED, -1);
        String id = user.getString("id");
        String mine = referralOf(b, id);
        if (!mine.isEmpty())
            return Backend.ok().put("arp_dcn", "You already have a referral ID.").put("ref_refid", mine);
        mine = "SR" + id;
        b.seed.getJSONArray("referrals").put(new JSONObject().put("user", id).put("code", mine));
        return Backend.ok().put("arp_dcn", "Your referral ID is " + mine + ".").put("ref_refid", mine);
    }

    /**
     * A friend's referral ID: once per user, not my own, and one that was issued. Both the user
     * and the friend get the referral bonus in coins.
     */
    static JSONObject a47(Backend b, JSONObject req) throws JSONException {
        JSONObject user = b.user(req);
        if (user == null) return Backend.refuse(ENDED, -1);
        String code = req.optString("ref_id").trim();
        if (!user.optString("ref_friend").isEmpty())
            return Backend.refuse("You have already used a referral ID.", 0);
        String owner = null;
        JSONArray referrals = b.seed.getJSONArray("referrals");
        for (int i = 0; i < referrals.length(); i++)
            if (referrals.getJSONObject(i).getString("code").equalsIgnoreCase(code))
                owner = referrals.getJSONObject(i).getString("user");
        if (owner == null) return Backend.refuse("Referral ID not found.", 0);
        if (owner.equals(user.getString("id"))) return Backend.refuse("You can not use your own referral ID.", 0);
        int bonus = b.seed.getInt("referral_bonus");
        JSONObject friend = b.seedItem("users", owner);
        friend.put("coin", friend.getInt("coin") + bonus);
        user.put("coin", user.getInt("coin") + bonus);
        user.put("ref_friend", code);
        return Backend.ok().put("arp_dcn", "Referral ID accepted. You got " + bonus + " coins.");
    }

    /** My referral ID, or "" when none was issued. */
    static String referralOf(Backend b, String userId) throws JSONException {
        JSONArray referrals = b.seed.getJSONArray("referrals");
        for (int i = 0; i < referrals.length(); i++)
            if (referrals.getJSONObject(i).getString("user").equals(userId))
                return referrals.getJSONObject(i).getString("code");
        return "";
    }

    /** The entries of a seed list whose key holds the value. */
    static int count(Backend b, String list, String key, String value) throws JSONException {
        JSONArray items = b.seed.getJSONArray(list);
        int n = 0;
        for (int i = 0; i < items.length(); i++)
            if (items.getJSONObject(i).getString(key).equals(value)) n++;
        return n;
    }
}
