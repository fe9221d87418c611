/*
 * Tests the Login handlers, called directly with a Backend instead of through dispatch. Covered
 * are email and social sign-in through a3, phone registration, the password-reset lookups a41 and
 * a42, and IMSI decryption. `req` adds the test's session id to every request body before the
 * handler sees it.
 */
package server;

import static org.junit.Assert.assertEquals;

import com.solrerio.siaranku.com.models.Encrypt;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The server's account rules: sign-in, registration, forgotten passwords, and the IMSI it decrypts. */
public class LoginTest {

    private Backend backend;
    private String sid;

    @Before
    public void start() {
        backend = Backend.start(0);
        // A sid is created once per test from the empty string and added by `req` to every
        // request.
        sid = backend.sessions.sid("");
    }

    @After
    public void stop() {
        backend.stop();
    }

    private JSONObject req(String json) throws Exception {
        return new JSONObject(json).put("sid", sid);
    }

    @Test
    public void encryptedImsiIsDecryptedWithTheAppsKey() throws Exception {
        // Encrypts with the key and IV pair that Login.aes returns, so decrypt must round-trip to
        // the plain number. A Base64 string that encrypt did not produce decrypts to the empty
        // string.
        String sent = Encrypt.encrypt("510091234567106", Login.aes()[0], Login.aes()[1]);
        assertEquals("510091234567106", Login.decrypt(sent));
        assertEquals("", Login.decrypt("bm90IGVuY3J5cHRlZA=="));
    }

    @Test
    public void emailSignInNeedsTheRightPassword() throws Exception {
        // A wrong password yields a message. The right one returns a token in lg_nm.lg_tn that
        // backend.user maps back to user 101.
        JSONObject wrong = Login.a3(backend, req("{\"type\":\"email\",\"email\":\"rina@example.com\",\"password\":\"x\"}"));
        assertEquals("Wrong e-mail or password.", wrong.getString("arp_dcn"));
        JSONObject right = Login.a3(backend, req("{\"type\":\"email\",\"email\":\"rina@example.com\",\"password\":\"rina123\"}"));
        String token = right.getJSONObject("lg_nm").getString("lg_tn");
        assertEquals("101", backend.user(new JSONObject().put("token", token)).getString("id"));
    }

    @Test
    public void aNumberRegistersOnceAndSignsInWithItsPassword() throws Exception {
        // Registration takes the number with a leading 0. A second attempt for the same number is
        // refused even with a different operator type.
        assertEquals(1, Login.register(backend, req("{\"msisdn\":\"087700000777\"}"), "xl").getInt("arp_ress"));
        assertEquals("This phone number is already registered.",
                Login.register(backend, req("{\"msisdn\":\"087700000777\"}"), "telkomsel").getString("arp_dcn"));
        // the password the server sent by SMS
        String password = Login.find(backend, "phone", "6287700000777").getString("password");
        // The account is looked up and signed in with the leading 0 replaced by 62. lg_nme still
        // shows the number in the form it was registered.
        JSONObject signIn = Login.a3(backend, req("{\"type\":\"xl\",\"msisdn\":\"6287700000777\",\"password\":\"" + password + "\"}"));
        assertEquals("087700000777", signIn.getJSONObject("lg_nm").getString("lg_nme"));
    }

    @Test
    public void forgottenPasswordRefusesAnUnknownAddressOrNumber() throws Exception {
        // Both lookups refuse with a message rather than a session end: one for an unknown e-mail,
        // one for an unknown number.
        assertEquals("This e-mail is not registered.",
                Login.a41(backend, req("{\"email\":\"nobody@example.com\"}")).getString("arp_dcn"));
        assertEquals("This phone number is not registered.",
                Login.a42(backend, req("{\"msisdn\":\"6280000000000\"}")).getString("arp_dcn"));
    }

    @Test
    public void aSocialAccountIsCreatedOnce() throws Exception {
        String twitter = "{\"type\":\"twitter\",\"social_id\":\"7001\",\"first_name\":\"kiki\",\"last_name\":\"\"}";
        // Signing in twice with the same social_id returns the same lg_id. The row count of 7 then
        // checks that the repeat created no second account.
        String first = Login.a3(backend, req(twitter)).getJSONObject("lg_nm").getString("lg_id");
        assertEquals(first, Login.a3(backend, req(twitter)).getJSONObject("lg_nm").getString("lg_id"));
        assertEquals(7, backend.seed.getJSONArray("users").length());
    }
}
