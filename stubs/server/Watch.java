// Part of the stand-in for the Siaranku backend (see Backend.java), because the real service is not
// reachable here. Watching a broadcast: mode a4 opens a room for StreamS (room, user, share, VIP
// seats, bots, spenders, requests and the chat URL), mode a6 gives a chat member's badges and
// avatars, and /live/ serves the stream URLs a4 hands out while the broadcast is on air.
package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class Watch {

    /** The values of strings scrKyAes and ivKyAes: the AES key and IV the app's Encrypt shares. */
    static final String AES_KEY = "q7Lm2Xc9Vb4Nz8Rt", AES_IV = "w3Hs6Kd1Pf5Jg0Ya";

    private final Backend backend;

    Watch(Backend backend) {
        this.backend = backend;
    }

    /** Open a broadcast: everything StreamS is started with. */
    JSONObject a4(JSONObject req) throws JSONException {
        JSONObject user = backend.user(req);
        if (user == null)
            return Backend.refuse("Session has ended. Please login again.", -1);
        JSONObject bc = backend.seedItem("broadcasts", req.optString("bc_id"));
        if (bc == null || bc.getString("state").equals("next"))
            return Backend.refuse("This broadcast is not on air.", 0);
        // pay per view is billing, which answers unpaid
        if (bc.getInt("ppv") > 0)
            return Backend.refuse("This broadcast is pay per view.", 0);
        JSONObject host = backend.seedItem("hosts", bc.getString("host"));

        JSONObject reply = Backend.ok();
        reply.put("er_nm1", new JSONObject()
                .put("er_olS", "1")
                .put("er_id", bc.getString("id"))
                .put("er_nme", host.getString("name"))
                .put("er_dc", bc.getString("desc"))
                .put("er_pc", host.getString("pic"))
                .put("er_ws", backend.chat.url())
                .put("er_rm_nm", roomName(bc))
                .put("er_st_fol", following(backend, user, host) ? "1" : "0")
                .put("er_v", String.valueOf(bc.getInt("viewers")))
                .put("er_gd", String.valueOf(host.getInt("gold")))
                .put("er_lv", host.getString("level"))
                .put("er_rtsp", backend.base.replace("http:", "rtsp:") + "/live/" + bc.getString("id"))
                .put("er_rtmp", backend.base + "/live/" + bc.getString("id") + ".flv")
                .put("er_hls", backend.base + "/live/" + bc.getString("id") + ".m3u8")
                .put("er_lvel", "Level " + host.getString("level"))
                .put("er_src", bc.getString("src"))
                .put("er_prev", "")
                .put("er_next", ""));
        reply.put("er_nm4", new JSONObject()
                .put("er_usrname", user.getString("name"))
                .put("er_usrcn", String.valueOf(user.getInt("coin")))
                .put("er_usrpc", user.getString("pic"))
                .put("er_usrpclvl", "icn_newbie0" + user.getString("level") + ".png")
                .put("er_usrlvl", "newbie0" + user.getString("level"))
                .put("er_usridec", encodeId(user.getString("id"))));
        reply.put("er_nm5", new JSONObject()
                .put("er_shrttl", host.getString("name") + " on Siaranku")
                .put("er_shrtxt", "Watch " + host.getString("name") + " live on Siaranku: " + bc.getString("desc"))
                .put("er_shrpc", bc.getString("pic")));
        reply.put("er_nm2", new JSONObject().put("er_dt12", seats(bc)));
        reply.put("er_nm3", new JSONObject().put("er_dt3", bots(bc)));
        reply.put("er_nm6", spenders(bc));
        reply.put("rq_nme", new JSONObject().put("rq_lrq", requests(bc)));
        return reply;
    }

    /** Badges and worn avatars of a chat member, by the encoded id the chat gives out. */
    JSONObject a6(JSONObject req) throws JSONException {
        if (backend.user(req) == null)
            return Backend.refuse("Session has ended. Please login again.", -1);
        String id = decodeId(req.optString("fuid"));
        JSONObject member = id == null ? null : backend.seedItem("users", id);
        if (member == null)
            return Backend.refuse("User not found.", 0);

        JSONArray badges = new JSONArray();
        JSONArray own = member.optJSONArray("badges");
        for (int i = 0; own != null && i < own.length(); i++)
            badges.put(new JSONObject()
                    .put("bdg_pc", own.getJSONObject(i).getString("pic"))
                    .put("bdg_lvl", own.getJSONObject(i).optString("level")));
        JSONArray avatars = new JSONArray();
        JSONArray owned = member.optJSONArray("avatars");
        for (int i = 0; owned != null && i < owned.length(); i++)
            if (owned.getJSONObject(i).optBoolean("active"))
                avatars.put(new JSONObject().put("av_pc", owned.getJSONObject(i).getString("id")));
        return Backend.ok().put("bdg_nme", badges).put("av_nme", avatars);
    }

    /** The chat room of a broadcast; the host joins the chat with it as its id. */
    static String roomName(JSONObject bc) throws JSONException {
        return "room" + bc.getString("id");
    }

    /** Whether the user follows the host: a {user, host} entry in seed "follows". */
    static boolean following(Backend backend, JSONObject user, JSONObject host) throws JSONException {
        JSONArray follows = backend.seed.getJSONArray("follows");
        for (int i = 0; i < follows.length(); i++)
            if (follows.getJSONObject(i).getString("user").equals(user.getString("id"))
                    && follows.getJSONObject(i).getString("host").equals(host.getString("id")))
                return true;
        return false;
    }

    /** Taken VIP seats: the broadcast's "seats" entries {pos, user}. */
    JSONArray seats(JSONObject bc) throws JSONException {
        JSONArray seats = new JSONArray();
        JSONArray taken = bc.optJSONArray("seats");
        for (int i = 0; taken != null && i < taken.length(); i++) {
            JSONObject seat = taken.getJSONObject(i);
            JSONObject user = backend.seedItem("users", seat.getString("user"));
            seats.put(new JSONObject()
                    .put("vp_pos", seat.getString("pos"))
                    .put("vp_id", encodeId(user.getString("id")))
                    .put("vp_nme", user.getString("name"))
                    .put("vp_pc", user.getString("pic"))
                    .put("vp_rk", "Level " + user.getString("level")));
        }
        return seats;
    }

    /** The broadcast's bot viewers. */
    static JSONArray bots(JSONObject bc) throws JSONException {
        JSONArray bots = new JSONArray();
        JSONArray seedBots = bc.optJSONArray("bots");
        for (int i = 0; seedBots != null && i < seedBots.length(); i++)
            bots.put(new JSONObject()
                    .put("vw_nme", seedBots.getJSONObject(i).getString("name"))
                    .put("vw_pc", seedBots.getJSONObject(i).getString("pic")));
        return bots;
    }

    /**
     * Top spenders of the broadcast's host by day, week (7 days), month and all time, from the
     * seed "spends" entries {user, host, coin, time ms or days_ago}; most coins first.
     */
    JSONObject spenders(JSONObject bc) throws JSONException {
        LocalDate today = LocalDate.now();
        return new JSONObject()
                .put("spd_f1", spenders(bc, today))
                .put("spd_f2", spenders(bc, today.minusDays(6)))
                .put("spd_f3", spenders(bc, today.withDayOfMonth(1)))
                .put("spd_f4", spenders(bc, LocalDate.MIN));
    }

    private JSONArray spenders(JSONObject bc, LocalDate from) throws JSONException {
        Map<String, Integer> sums = new LinkedHashMap<>();
        JSONArray spends = backend.seed.getJSONArray("spends");
        for (int i = 0; i < spends.length(); i++) {
            JSONObject s = spends.getJSONObject(i);
            LocalDate day = s.has("time")
                    ? Instant.ofEpochMilli(s.getLong("time")).atZone(ZoneId.systemDefault()).toLocalDate()
                    : LocalDate.now().minusDays(s.getInt("days_ago"));
            if (s.getString("host").equals(bc.getString("host")) && !day.isBefore(from))
                sums.merge(s.getString("user"), s.getInt("coin"), Integer::sum);
        }
        List<Map.Entry<String, Integer>> order = new ArrayList<>(sums.entrySet());
        order.sort((x, y) -> y.getValue() - x.getValue());
        JSONArray rows = new JSONArray();
        for (Map.Entry<String, Integer> e : order) {
            JSONObject user = backend.seedItem("users", e.getKey());
            rows.put(new JSONObject()
                    .put("spd_id", user.getString("id"))
                    .put("spd_nme", user.getString("name"))
                    .put("spd_pc", user.getString("pic"))
                    .put("spd_spend", String.valueOf(e.getValue())));
        }
        return rows;
    }

    /** Song requests: the broadcast's "requests" entries {id, text, sender, coin, status}. */
    static JSONArray requests(JSONObject bc) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray requests = bc.optJSONArray("requests");
        for (int i = 0; requests != null && i < requests.length(); i++) {
            JSONObject rq = requests.getJSONObject(i);
            list.put(new JSONObject()
                    .put("rq_id", rq.getString("id"))
                    .put("rq_rq", rq.getString("text"))
                    .put("rq_sdr", rq.getString("sender"))
                    .put("rq_cn", String.valueOf(rq.getInt("coin")))
                    .put("rq_stt", rq.getString("status")));
        }
        return list;
    }

    /** A stream URL: readable while its broadcast is on air, as a player opens it. */
    void live(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/live/".length());
        String id = name.contains(".") ? name.substring(0, name.indexOf('.')) : name;
        boolean onAir;
        try {
            JSONObject bc = backend.seedItem("broadcasts", id);
            onAir = bc != null && !bc.getString("state").equals("next");
        } catch (JSONException e) {
            onAir = false;
        }
        byte[] body = (onAir ? "live " + id : "not on air").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", onAir ? "video/x-flv" : "text/plain");
        ex.sendResponseHeaders(onAir ? 200 : 404, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    /** A user id as the app's Encrypt encodes it (er_usridec, ws ids, fuid). */
    static String encodeId(String id) {
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE)
                    .doFinal(id.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user id of an encoded one, or null when it is not one. */
    static String decodeId(String encoded) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(encoded.trim())),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(AES_IV.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }
}
