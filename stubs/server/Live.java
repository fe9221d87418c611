// Part of the stand-in for the Siaranku backend (see Backend.java), because the real service is not
// reachable here. Going live, as BroadcastS does it: mode a20 registers the signed-in user's broadcast
// (room, stream settings, seats, viewers, spenders, requests); the broadcast goes on air, and into the
// home feed's on-air list, when its host joins the chat room; mode a22 lists its song requests and
// a21 accepts, plays or deletes one; "summary_after_broadcast" ends it with its income and duration.
//
// A user who goes live is a host: the seed "hosts" entry with the user's id, made at the first a20.
// A broadcast made here has the fields of the seed ones plus "gold_start" (the host's gold at a20)
// and "started" (epoch ms when it went on air, 0 before).
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

final class Live {

    static final String SIGNED_OUT = "Session has ended. Please login again.";

    private Live() {
    }

    /**
     * Registers my broadcast, or gives my registered one again (one at a time per host). Its stream
     * is published to this server under /live/ID; the frame size is the largest the camera offers
     * (device_res) within 1280x720.
     */
    static JSONObject a20(Backend b, JSONObject req) throws JSONException {
        JSONObject user = b.user(req);
        if (user == null)
            return Backend.refuse(SIGNED_OUT, -1);
        JSONObject host = b.seedItem("hosts", user.getString("id"));
        if (host == null) {
            host = new JSONObject().put("id", user.getString("id"))
                    .put("alias", user.getString("name").toLowerCase().replace(" ", ""))
                    .put("location", "");
            b.seed.getJSONArray("hosts").put(host);
        }
        JSONObject bc = broadcastOf(b, host.getString("id"));
        if (bc == null) {
            // the host's name, picture, level and gold are the user's
            host.put("name", user.getString("name")).put("pic", user.getString("pic"))
                    .put("level", user.getString("level")).put("gold", user.getInt("gold"));
            bc = new JSONObject().put("id", nextId(b.seed.getJSONArray("broadcasts")))
                    .put("host", host.getString("id")).put("state", "ready").put("ppv", 0).put("viewers", 0)
                    .put("desc", req.optString("status")).put("pic", host.getString("pic")).put("src", "a")
                    .put("start", "").put("started", 0L).put("gold_start", host.getInt("gold"));
            b.seed.getJSONArray("broadcasts").put(bc);
        }
        String id = bc.getString("id");

        JSONObject reply = Backend.ok();
        reply.put("er_nm1", new JSONObject()
                .put("er_id", id)
                .put("er_rm_nm", Watch.roomName(bc))
                .put("er_als", host.getString("alias"))
                .put("er_nme", host.getString("name"))
                .put("er_pc", host.getString("pic"))
                .put("er_ws", b.chat.url())
                .put("er_v", String.valueOf(bc.getInt("viewers")))
                .put("er_gd", String.valueOf(host.getInt("gold")))
                .put("er_lv", host.getString("level"))
                .put("er_lvel", "Level " + host.getString("level")));
        reply.put("er_nm5", new JSONObject()
                .put("er_shrttl", host.getString("name") + " on Siaranku")
                .put("er_shrtxt", "Watch " + host.getString("name") + " live on Siaranku: " + b.base + "/live/" + id)
                .put("er_shrpc", bc.getString("pic")));
        reply.put("er_nm7", new JSONObject()
                .put("str_fullUrl", b.base + "/live/" + id)
                .put("str_host", "127.0.0.1")
                .put("str_port", b.base.substring(b.base.lastIndexOf(':') + 1))
                .put("str_app", "live")
                .put("str_nme", id)
                .put("str_res", frameSize(req.optString("device_res")))
                .put("str_fps", "30")
                .put("str_btr", "1500")
                .put("str_kfr", "30")
                .put("str_abr", "1"));
        reply.put("er_nm2", new JSONObject().put("er_dt12", b.watch.seats(bc)));
        reply.put("er_nm3", new JSONObject().put("er_dt3", Watch.bots(bc)));
        reply.put("er_nm6", b.watch.spenders(bc));
        reply.put("rq_nme", new JSONObject().put("rq_lrq", Watch.requests(bc)));
        return reply;
    }

    /** The largest "WxH" of the offered JSON list within 1280x720; 640x480 when none fits. */
    static String frameSize(String offered) {
        String best = "640x480";
        int area = 0;
        JSONArray sizes;
        try {
            sizes = new JSONArray(offered);
        } catch (JSONException e) {
            sizes = new JSONArray();
        }
        for (int i = 0; i < sizes.length(); i++) {
            String[] wh = sizes.optString(i).split("x");
            if (wh.length != 2 || !wh[0].matches("\\d+") || !wh[1].matches("\\d+"))
                continue;
            int w = Integer.parseInt(wh[0]), h = Integer.parseInt(wh[1]);
            if (w <= 1280 && h <= 720 && w * h > area) {
                area = w * h;
                best = sizes.optString(i);
            }
        }
        return best;
    }

    /** The host has joined the chat room of its registered broadcast: it is on air from now. */
    static void hostJoined(Backend b, String room) throws JSONException {
        JSONArray bcs = b.seed.getJSONArray("broadcasts");
        for (int i = 0; i < bcs.length(); i++) {
            JSONObject bc = bcs.getJSONObject(i);
            if (bc.getString("state").equals("ready") && Watch.roomName(bc).equals(room))
                bc.put("state", "onair").put("started", System.currentTimeMillis())
                        .put("start", new SimpleDateFormat("HH:mm").format(new Date()));
        }
    }

    /** The song requests of a broadcast. */
    static JSONObject a22(Backend b, JSONObject req) throws JSONException {
        if (b.user(req) == null)
            return Backend.refuse(SIGNED_OUT, -1);
        JSONObject bc = b.seedItem("broadcasts", req.optString("bc_id"));
        if (bc == null)
            return Backend.refuse("This broadcast has ended.", 0);
        return Backend.ok().put("rq_nme", new JSONObject().put("rq_lrq", Watch.requests(bc)));
    }

    /**
     * The host acts on a request of its own broadcast (tid): accept makes it waiting ("2"), play
     * makes it playing ("1"), delete takes it off the list.
     */
    static JSONObject a21(Backend b, JSONObject req) throws JSONException {
        JSONObject user = b.user(req);
        if (user == null)
            return Backend.refuse(SIGNED_OUT, -1);
        JSONObject bc = broadcastOf(b, user.getString("id"));
        JSONArray requests = bc == null ? null : bc.optJSONArray("requests");
        int at = -1;
        for (int i = 0; requests != null && i < requests.length(); i++)
            if (requests.getJSONObject(i).getString("id").equals(req.optString("tid")))
                at = i;
        if (at < 0)
            return Backend.refuse("Request not found.", 0);
        switch (req.optString("action")) {
            case "accept": requests.getJSONObject(at).put("status", "2"); break;
            case "play": requests.getJSONObject(at).put("status", "1"); break;
            case "delete": requests.remove(at); break;
            default: return Backend.refuse("Unknown request action.", 0);
        }
        return Backend.ok();
    }

    /**
     * Ends my broadcast: it leaves the lists; its income is the gold the host got since a20, which
     * goes to the user's gold, and its duration runs from going on air until now (H:MM:SS).
     */
    static JSONObject summary(Backend b, JSONObject req) throws JSONException {
        JSONObject user = b.user(req);
        if (user == null)
            return Backend.refuse(SIGNED_OUT, -1);
        JSONObject bc = broadcastOf(b, user.getString("id"));
        if (bc == null)
            return Backend.refuse("You are not broadcasting.", 0);
        JSONObject host = b.seedItem("hosts", user.getString("id"));
        int income = host.getInt("gold") - bc.getInt("gold_start");
        long started = bc.getLong("started");
        long seconds = started == 0 ? 0 : (System.currentTimeMillis() - started) / 1000;
        JSONArray bcs = b.seed.getJSONArray("broadcasts");
        for (int i = 0; i < bcs.length(); i++)
            if (bcs.getJSONObject(i) == bc)
                bcs.remove(i);
        user.put("gold", user.getInt("gold") + income);
        return Backend.ok()
                .put("bc_today_coin", String.valueOf(income))
                .put("bc_today_time", String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
    }

    /** The host's registered or on-air broadcast, or null. */
    static JSONObject broadcastOf(Backend b, String hostId) throws JSONException {
        JSONArray bcs = b.seed.getJSONArray("broadcasts");
        for (int i = 0; i < bcs.length(); i++) {
            JSONObject bc = bcs.getJSONObject(i);
            String state = bc.getString("state");
            if (bc.getString("host").equals(hostId) && (state.equals("ready") || state.equals("onair")))
                return bc;
        }
        return null;
    }

    private static String nextId(JSONArray bcs) throws JSONException {
        int max = 0;
        for (int i = 0; i < bcs.length(); i++)
            max = Math.max(max, Integer.parseInt(bcs.getJSONObject(i).getString("id")));
        return String.valueOf(max + 1);
    }
}
