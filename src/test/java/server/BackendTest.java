/*
 * Posts JSON bodies to the backend's single HTTP path and checks its session, sign-in and mode
 * rules. One backend on a free port serves all the tests in the class.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;


/** The stand-in server's rules, over HTTP as the app posts. */
public class BackendTest {

    private static Backend backend;

    @BeforeClass
    public static void start() {
        // Port 0 picks any free port; base then holds the real address.
        backend = Backend.start(0);
    }

    @AfterClass
    public static void stop() {
        backend.stop();
    }

    static JSONObject post(String body) throws Exception {
        return Http.post(backend.base + Backend.PATH, body);
    }

    @Test
    public void a1KeepsAnIssuedSidAndReplacesAnUnknownOne() throws Exception {
        String sid = post("{\"mode\":\"a1\",\"sid\":\"\",\"uid\":\"\"}").getString("sid");
        // A sid the server issued is echoed back unchanged, while an unknown one is replaced with
        // a new sid.
        assertEquals(sid, post("{\"mode\":\"a1\",\"sid\":\"" + sid + "\",\"uid\":\"\"}").getString("sid"));
        assertNotEquals("forged", post("{\"mode\":\"a1\",\"sid\":\"forged\",\"uid\":\"\"}").getString("sid"));
    }

    @Test
    public void a2RefusesAnUnknownSidAndEndsAnUnknownToken() throws Exception {
        JSONObject noSid = post("{\"mode\":\"a2\",\"sid\":\"forged\",\"token\":\"\",\"imei\":\"\",\"uid\":\"\"}");
        assertEquals(0, noSid.getInt("arp_ress"));
        // An unknown sid gives error code 0, while a bad token under a valid sid gives -1.
        assertEquals(0, noSid.getInt("arp_ec"));

        String sid = post("{\"mode\":\"a1\",\"sid\":\"\",\"uid\":\"\"}").getString("sid");
        JSONObject badToken = post("{\"mode\":\"a2\",\"sid\":\"" + sid + "\",\"token\":\"forged\",\"imei\":\"\",\"uid\":\"1\"}");
        assertEquals(0, badToken.getInt("arp_ress"));
        assertEquals(-1, badToken.getInt("arp_ec"));

        // A token issued directly by the backend for id 101 lets a2 succeed; the reply's bc_nm2
        // list then holds one entry.
        String token = backend.issueToken("101");
        JSONObject signedIn = post("{\"mode\":\"a2\",\"sid\":\"" + sid + "\",\"token\":\"" + token + "\",\"imei\":\"\",\"uid\":\"101\"}");
        assertEquals(1, signedIn.getInt("arp_ress"));
        assertEquals(1, signedIn.getJSONArray("bc_nm2").length());
    }

    @Test
    public void anUnknownModeIsRefused() throws Exception {
        assertEquals("Invalid Mode", post("{\"mode\":\"zz\"}").getString("arp_dcn"));
    }
}
