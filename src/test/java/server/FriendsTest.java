/*
 * Tests friend requests, unfriending and coin transfers against a fresh Backend started for each
 * test. Every test therefore begins from the same seed, and no state carries over between tests.
 * Each call goes through `as`, which issues a token for the given user id and dispatches a request
 * of a mode directly. `ids` reads the friend lists back through mode a30, and `coin` reads a
 * balance straight from the seeded users table.
 */
package server;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The server's friend and coin transfer rules (seed: 101 and 102 are friends; 103 and 104 asked 101). */
public class FriendsTest {

    private Backend backend;

    /**
     * Each test gets its own Backend, and `stop` releases it after the test, so accepted requests
     * or moved coins never reach the next test.
     */
    @Before
    public void start() {
        backend = Backend.start(0);
    }

    @After
    public void stop() {
        backend.stop();
    }

    /**
     * A new token is issued on every call, so consecutive calls as different users need no sign-in
     * step. The extra arguments become request fields as key, value pairs.
     */
    private JSONObject as(String user, String mode, String... keysAndValues) throws Exception {
        return backend.dispatch(mode, Http.request(mode, backend.issueToken(user), keysAndValues));
    }

    private String ids(String user, String list) throws Exception {
        // One a30 reply carries both lists. The assertions show fl_nme1 holding requests made to
        // the user and fl_nme2 holding the user's friends.
        JSONArray items = as(user, "a30").getJSONArray(list);
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < items.length(); i++)
            ids.append(items.getJSONObject(i).getString("fl_id")).append(' ');
        // Ids are joined by spaces and trimmed, so an empty list compares equal to the empty
        // string.
        return ids.toString().trim();
    }

    private int coin(String user) throws Exception {
        return backend.seedItem("users", user).getInt("coin");
    }

    @Test
    public void acceptingMakesBothFriendsAndRejectingOnlyDropsTheRequest() throws Exception {
        assertEquals("103 104", ids("101", "fl_nme1"));
        // Accepting 103 adds the friendship on both sides. Rejecting 104 only drops the request,
        // so 104's friend list stays empty while 103's friend list shows 101.
        assertEquals(1, as("101", "a31", "fuid", "103", "action", "accept").getInt("arp_ress"));
        assertEquals(1, as("101", "a31", "fuid", "104", "action", "reject").getInt("arp_ress"));
        assertEquals("", ids("101", "fl_nme1"));
        assertEquals("102 103", ids("101", "fl_nme2"));
        assertEquals("101", ids("103", "fl_nme2"));
        assertEquals("", ids("104", "fl_nme2"));
        // answered once: gone; and only the one asked can answer
        assertEquals(0, as("101", "a31", "fuid", "103", "action", "accept").getInt("arp_ress"));
        // 103 sent this request rather than received it, so it cannot answer it and gets 0.
        assertEquals(0, as("103", "a31", "fuid", "101", "action", "accept").getInt("arp_ress"));
    }

    @Test
    public void deletingAFriendRemovesItFromBothSides() throws Exception {
        // The friend is given as a plain fuid, with fuid_encode left empty. A second delete of the
        // same pair returns 0 because the friendship is gone from both lists.
        assertEquals(1, as("102", "a18", "fuid", "101", "fuid_encode", "").getInt("arp_ress"));
        assertEquals("", ids("101", "fl_nme2"));
        assertEquals("", ids("102", "fl_nme2"));
        assertEquals(0, as("102", "a18", "fuid", "101", "fuid_encode", "").getInt("arp_ress"));
    }

    @Test
    public void aTransferMovesCoinsToAFriendOnlyWhenTheSenderHasThem() throws Exception {
        // Sender 101 starts with 500 coins and 102 with 40. The sender's 500 - 120 = 380 comes
        // back as gft_cn, and 40 + 120 = 160 lands on 102.
        JSONObject sent = as("101", "a32", "fuid", "102", "coin", "120");
        assertEquals(1, sent.getInt("arp_ress"));
        assertEquals("380", sent.getString("gft_cn"));
        assertEquals(160, coin("102"));

        // 161 is one more than 102's 160. A negative amount and a transfer to 103, who is not
        // 101's friend, are also refused, and the balances checked afterwards prove none of the
        // three moved coins.
        JSONObject tooMuch = as("102", "a32", "fuid", "101", "coin", "161");
        assertEquals("Not enough coins", tooMuch.getString("arp_dcn"));
        assertEquals(0, as("102", "a32", "fuid", "101", "coin", "-5").getInt("arp_ress"));
        assertEquals(0, as("101", "a32", "fuid", "103", "coin", "1").getInt("arp_ress"));
        assertEquals(160, coin("102"));
        assertEquals(380, coin("101"));
    }

    @Test
    public void anUnknownTokenEndsTheSession() throws Exception {
        // A token the backend never issued yields arp_ec -1, the session-end code, rather than an
        // arp_ress failure.
        JSONObject reply = backend.dispatch("a30", new JSONObject().put("mode", "a30").put("token", "forged"));
        assertEquals(-1, reply.getInt("arp_ec"));
    }
}
