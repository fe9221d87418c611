/*
 * Tests the home-screen replies: host and spender ranks, a promo credited once per user, sign-out,
 * and news lookup. Each test starts a fresh Backend and first takes a session id from mode a1.
 * `call` builds every request from a JSON fragment and then adds the mode, that sid and a token.
 * An empty token acts as a guest.
 */
package server;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Locale;

/** The stand-in server's rules for the home screen: ranks, the promo and the session. */
public class HomeTest {

    private Backend backend;
    private String sid;

    @Before
    public void start() throws Exception {
        backend = Backend.start(0);
        // Mode a1 with an empty sid hands out a new sid, which `call` attaches to every later
        // request.
        sid = backend.dispatch("a1", new JSONObject().put("sid", "")).getString("sid");
    }

    @After
    public void stop() {
        backend.stop();
    }

    private JSONObject call(String mode, String token, String more) throws Exception {
        // `more` is a bare fragment such as "promo_id":"501", wrapped in braces to form an object.
        // The puts that follow override any mode, sid or token it already held.
        JSONObject req = new JSONObject("{" + more + "}").put("mode", mode).put("sid", sid).put("token", token);
        return backend.dispatch(mode, req);
    }

    private static String names(JSONArray rows) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rows.length(); i++)
            sb.append(i > 0 ? "," : "").append(rows.getJSONObject(i).getString("topr_name"));
        return sb.toString();
    }

    @Test
    public void ranksFollowTheRecordedSpends() throws Exception {
        // Dewi spends 90 more coins on Joko today: both move up in the ranks that count today
        backend.seed.getJSONArray("spends").put(new JSONObject()
                .put("user", "103").put("host", "202").put("coin", 90).put("gold", 90)
                .put("time", System.currentTimeMillis()));
        JSONObject reply = call("a34", "", "");
        // The host ranks key one list by the full English month name, so the key is built from
        // today's date in the same form.
        String month = LocalDate.now().getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH);
        JSONObject hosts = reply.getJSONObject("host");
        // The host ranks hold four period lists.
        assertEquals(4, hosts.length());
        assertEquals("Joko,Sari", names(hosts.getJSONArray(month)));
        // The top host's topr_gold of 100 includes the 90 gold seeded in this test.
        assertEquals("100", hosts.getJSONArray(month).getJSONObject(0).getString("topr_gold"));
        JSONObject spenders = reply.getJSONObject("spender");
        assertEquals("Dewi,Rina", names(spenders.getJSONArray("er_dt61")));
        assertEquals("Budi,Dewi,Rina", names(spenders.getJSONArray("er_dt64")));
        // er_dt61 and er_dt64 are separate spender periods. The newly seeded spender appears in
        // both, and the top of er_dt64 shows 500 coins.
        assertEquals("500", spenders.getJSONArray("er_dt64").getJSONObject(0).getString("topr_coin"));
    }

    @Test
    public void thePromoIsCreditedOncePerUser() throws Exception {
        String rina = backend.issueToken("101");
        // The unclaimed promo is offered with id 501. Claiming it with a38 adds 20 coins, taking
        // user 101 from 500 to 520.
        assertEquals("501", call("a2", rina, "").getJSONObject("prom_nme").getString("prom_id"));
        assertEquals(1, call("a38", rina, "\"promo_id\":\"501\"").getInt("arp_ress"));
        assertEquals(520, backend.seedItem("users", "101").getInt("coin"));

        // A second claim is refused with a message and leaves the balance at 520. After that, a2
        // offers this user an empty prom_id, while user 102 is still offered 501.
        JSONObject again = call("a38", rina, "\"promo_id\":\"501\"");
        assertEquals("You have already claimed this promo.", again.getString("arp_dcn"));
        assertEquals(520, backend.seedItem("users", "101").getInt("coin"));
        assertEquals("", call("a2", rina, "").getJSONObject("prom_nme").getString("prom_id"));
        // another user is still offered it; a guest cannot claim
        assertEquals("501", call("a2", backend.issueToken("102"), "").getJSONObject("prom_nme").getString("prom_id"));
        // A guest with an empty token gets arp_ec -1, the session-end code, not a refusal message.
        assertEquals(-1, call("a38", "", "\"promo_id\":\"501\"").getInt("arp_ec"));
    }

    @Test
    public void signOutEndsTheToken() throws Exception {
        String rina = backend.issueToken("101");
        // After a36, the same token gets -1 from every mode, including a36 itself. A guest a34
        // still succeeds.
        assertEquals(1, call("a36", rina, "").getInt("arp_ress"));
        assertEquals(-1, call("a2", rina, "").getInt("arp_ec"));
        assertEquals(-1, call("a34", rina, "").getInt("arp_ec"));
        assertEquals(-1, call("a36", rina, "").getInt("arp_ec"));
        assertEquals(1, call("a34", "", "").getInt("arp_ress"));
    }

    @Test
    public void newsIsLookedUpById() throws Exception {
        // nid is sent as a string. An id with no news gets a message rather than the session-end
        // code.
        assertEquals("Weekend concert", call("a35", "", "\"nid\":\"402\"").getString("news_ttl"));
        assertEquals("News not found.", call("a35", "", "\"nid\":\"0\"").getString("arp_dcn"));
    }
}
