package server;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The stand-in's rules for the rest of watching: refresh, seats, profiles, follows, gifts, requests. */
public class RoomTest {

    private Backend backend;
    private String token;

    @Before
    public void start() {
        backend = Backend.start(0);
        token = backend.issueToken("101");
    }

    @After
    public void stop() {
        backend.stop();
    }

    JSONObject call(String mode, String... keysAndValues) throws Exception {
        JSONObject req = new JSONObject().put("mode", mode).put("token", token);
        for (int i = 0; i < keysAndValues.length; i += 2) req.put(keysAndValues[i], keysAndValues[i + 1]);
        return backend.dispatch(mode, req);
    }

    @Test
    public void refreshTellsBanFollowGoldAndSpendersOfTheHost() throws Exception {
        JSONObject room = call("a14", "bc_id", "301", "curr_bot", "2");
        assertEquals("1 n 1 1200", room.getJSONObject("er_nm1").getString("er_olS") + " "
                + room.getJSONObject("er_nm1").getString("er_bnStt") + " " + room.getJSONObject("er_nm1").getString("er_st_fol")
                + " " + room.getJSONObject("er_nm1").getString("er_gd"));
        // host 201's spends: Rina 50 coins today
        JSONArray all = room.getJSONObject("er_nm6").getJSONArray("spd_f4");
        assertEquals("101 Rina 50", all.getJSONObject(0).getString("spd_id") + " " + all.getJSONObject(0).getString("spd_nme")
                + " " + all.getJSONObject(0).getString("spd_spend"));
        assertEquals(1, all.length());
        backend.seedItem("hosts", "201").put("banned", true);
        assertEquals("y", call("a14", "bc_id", "301").getJSONObject("er_nm1").getString("er_bnStt"));
        token = "ended";
        assertEquals(-1, call("a14", "bc_id", "301").getInt("arp_ec"));
    }

    @Test
    public void profileByEncodedIdOrRedeemNameById() throws Exception {
        JSONObject budi = call("a16", "fuid_encode", Watch.encodeId("102"));
        assertEquals("Budi 250 1", budi.getString("er_nme") + " " + budi.getString("er_gd") + " " + budi.getString("er_st_fr"));
        assertEquals("0", call("a16", "fuid_encode", Watch.encodeId("103")).getString("er_st_fr"));
        assertEquals("Budi", call("a16", "fuid", "102").getString("lg_nme"));
        assertEquals(0, call("a16", "fuid_encode", "nobody").getInt("arp_ress"));
    }
}
