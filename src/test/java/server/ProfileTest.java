/*
 * Tests profile modes over HTTP. `post` sends each request as a JSON body to the running backend's
 * base URL and parses the reply, where the other test classes call dispatch directly. Covered are
 * password change with a23, referral ids with a49, a48 and a47, edits of nickname, status and
 * picture, and the session end for an unknown token.
 */
package server;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;


/** The server's profile rules: password, referral, and what the edits keep. */
public class ProfileTest {

    private Backend backend;

    @Before
    public void start() {
        backend = Backend.start(0);
    }

    @After
    public void stop() {
        backend.stop();
    }

    /** Posts a mode as the signed-in user, with the other fields given as key, value pairs. */
    private JSONObject post(String token, String mode, String... fields) throws Exception {
        // backend.base is the address of the server this test started, so each request reaches
        // this test's own seed.
        return Http.post(backend.base + Backend.PATH, Http.request(mode, token, fields).toString());
    }

    @Test
    public void passwordChangesOnlyWithTheOldOne() throws Exception {
        String rina = backend.issueToken("101");
        // The old password must match. A wrong one is refused and the right one changes it. After
        // the change, the former password no longer works, which leaves rina456 stored.
        JSONObject wrong = post(rina, "a23", "old_pass", "nope", "new_pass", "rina456");
        assertEquals("Old password is wrong.", wrong.getString("arp_dcn"));
        assertEquals(1, post(rina, "a23", "old_pass", "rina123", "new_pass", "rina456").getInt("arp_ress"));
        assertEquals(0, post(rina, "a23", "old_pass", "rina123", "new_pass", "x").getInt("arp_ress"));
        assertEquals("rina456", backend.seedItem("users", "101").getString("password"));
    }

    @Test
    public void referralIdIsIssuedOnceAndAFriendsIdCreditedOnce() throws Exception {
        String rina = backend.issueToken("101");
        String budi = backend.issueToken("102");
        // a49 issues the user's referral id and returns the same id on repeat calls. a48 shows it
        // as lg_ref.
        String id = post(rina, "a49").getString("ref_refid");
        assertEquals(id, post(rina, "a49").getString("ref_refid"));
        assertEquals(id, post(rina, "a48").getString("lg_ref"));

        // The user's own id, an unknown id and a second use are each refused with a message. Only
        // the first use of another user's id is credited.
        assertEquals("You can not use your own referral ID.", post(rina, "a47", "ref_id", id).getString("arp_dcn"));
        assertEquals("Referral ID not found.", post(rina, "a47", "ref_id", "SR404").getString("arp_dcn"));
        assertEquals(1, post(rina, "a47", "ref_id", "SR102").getInt("arp_ress"));
        assertEquals("You have already used a referral ID.", post(rina, "a47", "ref_id", "SR102").getString("arp_dcn"));
        // Both sides gain 25 coins: the user goes from 500 to 525, and the owner of SR102 from 40
        // to 65.
        assertEquals("525", post(rina, "a33").getString("lg_cn"));
        assertEquals("65", post(budi, "a33").getString("lg_cn"));
        assertEquals("SR102", post(rina, "a48").getString("ref_fren_refid"));
    }

    @Test
    public void editsAreKeptAndRefusedWhenEmpty() throws Exception {
        String rina = backend.issueToken("101");
        // A blank nickname or an empty status is refused with 0. A valid nickname comes back as
        // upd_nick and is then shown by a33.
        assertEquals(0, post(rina, "a25", "nickname", " ").getInt("arp_ress"));
        assertEquals("Rina Star", post(rina, "a25", "nickname", "Rina Star").getString("upd_nick"));
        assertEquals("Rina Star", post(rina, "a33").getString("lg_nme"));
        assertEquals(0, post(rina, "a24", "status", "").getInt("arp_ress"));
        post(rina, "a24", "status", "Live at eight");
        assertEquals("Live at eight", backend.seedItem("users", "101").getString("bc_status"));
        // pp_blob is Base64 text the server cannot read as a picture, so a26 answers with a
        // message.
        assertEquals("The picture could not be read.", post(rina, "a26", "pp_blob", "bm90IGEganBlZw==").getString("arp_dcn"));
    }

    @Test
    public void anUnknownTokenEndsTheSession() throws Exception {
        // Both a33 and a47 answer -1 for a token that was never issued.
        assertEquals(-1, post("forged", "a33").getInt("arp_ec"));
        assertEquals(-1, post("forged", "a47", "ref_id", "SR102").getInt("arp_ec"));
    }
}
