/*
 * Tests the watching side as user 101 in broadcast 301 of host 201. Covered are room refresh a14,
 * profile lookup a16, gifts sent through the chat, seats a9 and a10, song requests a11, a12 and
 * a13, following a7, a8 and a5, and friend requests a17 and a18. Most requests go through `call`
 * with the `token` field, which tests replace to act as user 102 or as an ended session. Gifts go
 * straight to backend.chat.gift with a Chat.Member instead. `coins` and `spends` read the seed
 * directly, and a fresh Backend per test means every test starts from 500 coins for user 101 and
 * 1200 gold for host 201.
 */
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

    /** The seed of a running server, for app tests that set up or check server state. */
    public static JSONObject seed(Backend b) {
        return b.seed;
    }

    JSONObject call(String mode, String... keysAndValues) throws Exception {
        return backend.dispatch(mode, Http.request(mode, token, keysAndValues));
    }

    @Test
    public void refreshTellsBanFollowGoldAndSpendersOfTheHost() throws Exception {
        // er_olS is 1, er_bnStt is n while the host is not banned, and er_st_fol is 1 because 101
        // follows host 201. er_gd is the host's 1200 gold.
        JSONObject room = call("a14", "bc_id", "301", "curr_bot", "2");
        assertEquals("1 n 1 1200", room.getJSONObject("er_nm1").getString("er_olS") + " "
                + room.getJSONObject("er_nm1").getString("er_bnStt") + " " + room.getJSONObject("er_nm1").getString("er_st_fol")
                + " " + room.getJSONObject("er_nm1").getString("er_gd"));
        // host 201's spends: Rina 50 coins today
        JSONArray all = room.getJSONObject("er_nm6").getJSONArray("spd_f4");
        assertEquals("101 Rina 50", all.getJSONObject(0).getString("spd_id") + " " + all.getJSONObject(0).getString("spd_nme")
                + " " + all.getJSONObject(0).getString("spd_spend"));
        assertEquals(1, all.length());
        // Marking the host banned in the seed turns er_bnStt to y on the next refresh.
        backend.seedItem("hosts", "201").put("banned", true);
        assertEquals("y", call("a14", "bc_id", "301").getJSONObject("er_nm1").getString("er_bnStt"));
        token = "ended";
        assertEquals(-1, call("a14", "bc_id", "301").getInt("arp_ec"));
    }

    @Test
    public void profileByEncodedIdOrRedeemNameById() throws Exception {
        // fuid_encode takes the form produced by Watch.encodeId. er_st_fr is 1 for friend 102 and
        // 0 for 103. A plain fuid returns a reply carrying lg_nme, and text that is not an encoded
        // id gets 0.
        JSONObject budi = call("a16", "fuid_encode", Watch.encodeId("102"));
        assertEquals("Budi 250 1", budi.getString("er_nme") + " " + budi.getString("er_gd") + " " + budi.getString("er_st_fr"));
        assertEquals("0", call("a16", "fuid_encode", Watch.encodeId("103")).getString("er_st_fr"));
        assertEquals("Budi", call("a16", "fuid", "102").getString("lg_nme"));
        assertEquals(0, call("a16", "fuid_encode", "nobody").getInt("arp_ress"));
    }

    String spends() throws Exception {
        JSONArray spends = backend.seed.getJSONArray("spends");
        // Reads the last spend, so callers should check it only after a spend was recorded. The
        // leading count shows how many spends exist.
        JSONObject last = spends.getJSONObject(spends.length() - 1);
        return spends.length() + ":" + last.getString("user") + ">" + last.getString("host") + ":" + last.getInt("coin");
    }

    String coins() throws Exception {
        // User 101's coins and host 201's gold, joined by a slash.
        return backend.seedItem("users", "101").getInt("coin") + "/" + backend.seedItem("hosts", "201").getInt("gold");
    }

    @Test
    public void giftCostsPriceTimesQuantityAndGoesToTheHost() throws Exception {
        Chat.Member rina = new Chat.Member();
        rina.id = Watch.encodeId("101");
        rina.room = "room301";
        rina.name = "Rina";
        rina.type = "1";
        // Two of gift 3 cost 100, which makes gift 3's price 50. The user goes from 500 to 400
        // coins, the host from 1200 to 1300 gold, and the spend count rises from 4 to 5.
        backend.chat.gift(rina, new JSONObject().put("ws_g_message", "3").put("ws_g_qty", "2"));
        assertEquals("400/1300", coins());
        assertEquals("5:101>201:100", spends());
        // too few coins, no such gift, no quantity: nothing is spent
        backend.chat.gift(rina, new JSONObject().put("ws_g_message", "5").put("ws_g_qty", "1"));
        backend.chat.gift(rina, new JSONObject().put("ws_g_message", "9").put("ws_g_qty", "1"));
        backend.chat.gift(rina, new JSONObject().put("ws_g_message", "1").put("ws_g_qty", "0"));
        assertEquals("400/1300", coins());
    }

    @Test
    public void anEmptySeatCostsTheBasePriceATakenOneMoreThanItsHolderPaid() throws Exception {
        // The empty seat 1 shows no holder and the base price of 100. Seat 2, held by user 102,
        // shows 150.
        JSONObject empty = call("a9", "bc_id", "301", "pos", "1").getJSONObject("vp_obj");
        assertEquals(":100", empty.getString("vp_nme") + ":" + empty.getString("vp_nx_prc"));
        JSONObject held = call("a9", "bc_id", "301", "pos", "2").getJSONObject("vp_obj");
        assertEquals("Budi:150", held.getString("vp_nme") + ":" + held.getString("vp_nx_prc"));

        // Taking seat 2 pays its 150: coins go from 500 to 350 and host gold from 1200 to 1350.
        // The seat's next price then rises to 200.
        assertEquals(1, call("a10", "bc_id", "301", "pos", "2").getInt("arp_ress"));
        assertEquals("350/1350", coins());
        assertEquals("5:101>201:150", spends());
        assertEquals("200", call("a9", "bc_id", "301", "pos", "2").getJSONObject("vp_obj").getString("vp_nx_prc"));
        assertEquals(0, call("a10", "bc_id", "301", "pos", "2").getInt("arp_ress"));   // mine already
        assertEquals(0, call("a10", "bc_id", "301", "pos", "6").getInt("arp_ress"));
        token = backend.issueToken("102");   // Budi has 40 coins
        // User 102's 40 coins fall short of the 200 the seat now costs.
        assertEquals(0, call("a10", "bc_id", "301", "pos", "2").getInt("arp_ress"));
    }

    @Test
    public void requestsCostCoinsAndTopUpsMoveThemUp() throws Exception {
        // A request costs 20: the user drops from 500 to 480 and the host rises from 1200 to 1220.
        // The blank request is refused and charges nothing.
        assertEquals(1, call("a12", "bc_id", "301", "request", "Kopi Dangdut").getInt("arp_ress"));
        assertEquals(0, call("a12", "bc_id", "301", "request", " ").getInt("arp_ress"));
        assertEquals("480/1220", coins());
        // Each top-up of request 2 costs 10. After two, the spend count reaches 7, with 10 as the
        // last amount.
        assertEquals(1, call("a13", "bc_id", "301", "tid", "2").getInt("arp_ress"));
        assertEquals(1, call("a13", "bc_id", "301", "tid", "2").getInt("arp_ress"));
        assertEquals("7:101>201:10", spends());
        JSONObject list = call("a11", "bc_id", "301");
        JSONObject first = list.getJSONObject("rq_nme").getJSONArray("rq_lrq").getJSONObject(0);
        // The request now lists at 20 + 10 + 10 = 40 coins, and gft_cn shows the user at 480 - 20
        // = 460.
        assertEquals("Kopi Dangdut Rina 40", first.getString("rq_rq") + " " + first.getString("rq_sdr") + " " + first.getString("rq_cn"));
        assertEquals("460", list.getJSONObject("er_nm4").getString("gft_cn"));
        // Sets the request's status in the seed, after which a13 refuses to top it up.
        backend.seedItem("broadcasts", "301").getJSONArray("requests").getJSONObject(0).put("status", "1");
        assertEquals(0, call("a13", "bc_id", "301", "tid", "2").getInt("arp_ress"));   // playing
    }

    @Test
    public void followAndFriendRequestsChangeTheSeed() throws Exception {
        JSONObject host = call("a7", "bc_id", "301");
        // lg_nfs and er_st_fol both start at 1. a8 drops both to 0, and two a5 calls leave the
        // count at 1, so a repeated follow is not counted twice.
        assertEquals("Sari 1 1", host.getString("er_nme") + " " + host.getString("lg_nfs") + " " + host.getString("er_st_fol"));
        call("a8", "bc_id", "301");
        assertEquals("0 0", call("a7", "bc_id", "301").getString("lg_nfs") + " " + call("a7", "bc_id", "301").getString("er_st_fol"));
        call("a5", "bc_id", "301");
        call("a5", "bc_id", "301");
        assertEquals("1", call("a7", "bc_id", "301").getString("lg_nfs"));

        // Rina asks Lina (105) once; she is Budi's friend already, and can unfriend him by encoded id
        assertEquals(1, call("a17", "fuid_encode", Watch.encodeId("105")).getInt("arp_ress"));
        assertEquals(0, call("a17", "fuid_encode", Watch.encodeId("105")).getInt("arp_ress"));
        // The new request is appended as the third friend_requests entry, after the two seeded
        // ones, and holds only from and to.
        assertEquals("{\"from\":\"101\",\"to\":\"105\"}", backend.seed.getJSONArray("friend_requests").getJSONObject(2).toString());
        // Asking an existing friend is refused. a18 by encoded id then removes the only
        // friendship, leaving the friends array empty.
        assertEquals(0, call("a17", "fuid_encode", Watch.encodeId("102")).getInt("arp_ress"));
        assertEquals(1, call("a18", "fuid_encode", Watch.encodeId("102")).getInt("arp_ress"));
        assertEquals(0, backend.seed.getJSONArray("friends").length());
    }
}
