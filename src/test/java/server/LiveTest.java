/*
 * Tests going live as user 101: registering a broadcast with a20, when it shows on air, the host's
 * handling of song requests, and the end-of-broadcast summary. `call` dispatches with the `token`
 * field, which tests reassign to act as another user or as an ended session. `onAir` reads the
 * on-air list as a guest with a fresh sid. A registered broadcast shows on air only after
 * Live.hostJoined runs for its room, so tests needing it on air call that first.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The stand-in's rules for going live: registering, on air, requests and the summary. */
public class LiveTest {

    private Backend backend;
    private String token;

    @Before
    public void start() {
        backend = Backend.start(0);
        // Every call uses this token until a test replaces it.
        token = backend.issueToken("101");
    }

    @After
    public void stop() {
        backend.stop();
    }

    JSONObject call(String mode, String... keysAndValues) throws Exception {
        return backend.dispatch(mode, Http.request(mode, token, keysAndValues));
    }

    String onAir() throws Exception {
        // A fresh a1 sid is taken for each check.
        String sid = backend.dispatch("a1", new JSONObject()).getString("sid");
        // The bc_nm1 list is returned as raw JSON text, so tests search it with contains.
        return backend.dispatch("a2", new JSONObject().put("sid", sid)).getJSONArray("bc_nm1").toString();
    }

    @Test
    public void registersOneBroadcastPerHostOnAirOnceTheHostJoinsTheChat() throws Exception {
        // device_res is the text of a JSON array of resolutions. From these three, the reply picks
        // 1280x720 as str_res.
        JSONObject reg = call("a20", "status", "Hi all", "device_res", "[\"1920x1080\",\"1280x720\",\"640x480\"]");
        // er_nm1 carries the new broadcast's id, room name, host name and level, all as strings.
        assertEquals("306 room306 Rina Level 1", reg.getJSONObject("er_nm1").getString("er_id") + " "
                + reg.getJSONObject("er_nm1").getString("er_rm_nm") + " " + reg.getJSONObject("er_nm1").getString("er_nme")
                + " " + reg.getJSONObject("er_nm1").getString("er_lvel"));
        assertEquals("1280x720", reg.getJSONObject("er_nm7").getString("str_res"));
        // frameSize given a list holding only 1920x1080 returns 640x480.
        assertEquals("640x480", Live.frameSize("[\"1920x1080\"]"));
        // registered again: the same broadcast
        assertEquals("306", call("a20").getJSONObject("er_nm1").getString("er_id"));
        assertFalse(onAir().contains("\"306\""));
        Live.hostJoined(backend, "room306");
        assertTrue(onAir().contains("Hi all"));
        // This token was never issued, so a20 answers -1.
        token = "ended";
        assertEquals(-1, call("a20").getInt("arp_ec"));
    }

    @Test
    public void theHostAcceptsPlaysAndDeletesItsOwnRequests() throws Exception {
        call("a20");
        // Seeds one request, with status 3, on the broadcast just registered. a21 then changes it
        // by its tid.
        backend.seedItem("broadcasts", "306").put("requests", new JSONArray().put(new JSONObject()
                .put("id", "9").put("text", "Song").put("sender", "Budi").put("coin", 20).put("status", "3")));
        // The array holds pairs of an action and the rq_stt it should leave: accept gives 2 and
        // play gives 1. The loop steps by two over these pairs.
        String[] statuses = {"accept", "2", "play", "1"};
        for (int i = 0; i < 4; i += 2) {
            assertEquals(1, call("a21", "tid", "9", "action", statuses[i]).getInt("arp_ress"));
            assertEquals(statuses[i + 1], call("a22", "bc_id", "306").getJSONObject("rq_nme").getJSONArray("rq_lrq")
                    .getJSONObject(0).getString("rq_stt"));
        }
        // another user can't touch them
        token = backend.issueToken("102");
        // A delete by user 102 returns 0 and leaves the request in place. Only the owner's delete
        // empties the list.
        assertEquals(0, call("a21", "tid", "9", "action", "delete").getInt("arp_ress"));
        token = backend.issueToken("101");
        call("a21", "tid", "9", "action", "delete");
        assertEquals(0, call("a22", "bc_id", "306").getJSONObject("rq_nme").getJSONArray("rq_lrq").length());
    }

    @Test
    public void summaryEndsTheBroadcastWithItsIncomeAndDuration() throws Exception {
        call("a20");
        Live.hostJoined(backend, "room306");
        JSONObject bc = backend.seedItem("broadcasts", "306");
        // The broadcast started 3725 seconds ago, which is 1 hour, 2 minutes and 5 seconds,
        // reported as 1:02:05.
        bc.put("started", System.currentTimeMillis() - 3725_000L);
        // gifts during the broadcast gave the host 40 gold
        JSONObject host = backend.seedItem("hosts", "101");
        host.put("gold", host.getInt("gold") + 40);
        // The summary reports the 40 gold as bc_today_coin, leaves user 101 with 40 gold, and
        // takes the broadcast off air. A second summary finds no running broadcast and returns 0.
        JSONObject summary = call("summary_after_broadcast");
        assertEquals("40 1:02:05", summary.getString("bc_today_coin") + " " + summary.getString("bc_today_time"));
        assertEquals(40, backend.seedItem("users", "101").getInt("gold"));
        assertFalse(onAir().contains("\"306\""));
        assertEquals(0, call("summary_after_broadcast").getInt("arp_ress"));
    }
}
