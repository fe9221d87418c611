/*
 * Tests the shop modes: avatar lease a45 and activation a46, with a43 listing owned avatars, gold
 * turned into another user's coins with a51, cash redemption a52, and payment modes that all end
 * unpaid. Each call issues a new token for the given user and dispatches directly, and `coin`
 * reads balances from the seed. `encrypt` reproduces the app's AES/CBC/PKCS5 encryption so that
 * a29 can be given an IMSI the backend decrypts.
 */
package server;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The shop's coin and gold rules, and payments ending unpaid. */
public class ShopTest {

    private Backend backend;

    @Before
    public void start() {
        backend = Backend.start(0);
    }

    @After
    public void stop() {
        backend.stop();
    }

    /** The reply to a request of the signed-in user; fields are key, value pairs. */
    private JSONObject as(String userId, String mode, String... fields) throws Exception {
        return backend.dispatch(mode, Http.request(mode, backend.issueToken(userId), fields));
    }

    private int coin(String userId) throws Exception {
        return backend.seedItem("users", userId).getInt("coin");
    }

    @Test
    public void aLeaseTakesItsPriceInCoinsAndIsRefusedWithTooFew() throws Exception {
        // User 103 has 0 coins, so the 7-day lease is refused and nothing is taken.
        assertEquals("Not enough coins.", as("103", "a45", "avatar_id", "1", "days", "7").getString("arp_dcn"));
        assertEquals(0, coin("103"));

        // User 104 is left with 450 coins after the 7-day lease. The 30-day lease then takes 450 -
        // 300 = 150.
        assertEquals("450", as("104", "a45", "avatar_id", "1", "days", "7").getString("gft_cn"));
        assertEquals("300", as("104", "a45", "avatar_id", "1", "days", "30").getString("gft_cn"));
        JSONObject mine = as("104", "a43").getJSONArray("ava_my").getJSONObject(0);
        // A leased avatar stays inactive, shown as n, until a46 activates it.
        assertEquals("n", mine.getString("ava_stt"));
        long end = backend.seedItem("users", "104").getJSONArray("avatars").getJSONObject(0).getLong("end");
        // Both leases extend one end time, 7 + 30 = 37 days from now, rounded to whole days of
        // Shop.DAY milliseconds.
        assertEquals(37, Math.round((end - System.currentTimeMillis()) / (double) Shop.DAY));
    }

    @Test
    public void onlyAnOwnedAvatarIsActivated() throws Exception {
        // User 102 owns avatar 2 but not avatar 1, so only 2 activates, and a43 then shows it as
        // y.
        assertEquals(0, as("102", "a46", "avatar_id", "1").getInt("arp_ress"));
        assertEquals(1, as("102", "a46", "avatar_id", "2").getInt("arp_ress"));
        assertEquals("y", as("102", "a43").getJSONArray("ava_my").getJSONObject(0).getString("ava_stt"));
    }

    @Test
    public void goldGoesToTheTargetsCoinsAndTooLittleIsRefused() throws Exception {
        // User 102 turns 100 of its 250 gold into coins for user 101. That leaves 150 gold, and
        // 101 goes from 500 to 600 coins. lg_cn of 40 shows that 102's own coins are untouched.
        JSONObject reply = as("102", "a51", "gold", "100", "fuid", "101");
        assertEquals("150", reply.getString("redeem_gld"));
        assertEquals("40", reply.getString("lg_cn"));
        assertEquals(600, coin("101"));

        // 1000 is more than the 150 gold left, and 999 is no known user. Both refusals leave the
        // gold at 150.
        assertEquals("Not enough gold.", as("102", "a51", "gold", "1000", "fuid", "101").getString("arp_dcn"));
        assertEquals("Siaranku ID not found.", as("102", "a51", "gold", "100", "fuid", "999").getString("arp_dcn"));
        assertEquals(150, backend.seedItem("users", "102").getInt("gold"));
    }

    @Test
    public void aCashRequestIsRecordedAndTakesTheGold() throws Exception {
        // Bank fields shared by both requests. `concat` appends the gold pair at the end.
        String[] bank = {"bank_name", "BCA", "bank_branch", "Jakarta", "bank_user_acc_no", "123", "bank_user_acc_name", "Budi"};
        assertEquals("Not enough gold.", as("102", "a52", concat(bank, "gold", "2000")).getString("arp_dcn"));
        // 200 of the 250 gold leaves 50. Only this request is recorded, not the refused one for
        // 2000.
        assertEquals("50", as("102", "a52", concat(bank, "gold", "200")).getString("redeem_gld"));
        assertEquals("BCA", backend.seed.getJSONArray("redeem_requests").getJSONObject(0).getString("bank"));
        assertEquals(1, backend.seed.getJSONArray("redeem_requests").length());
    }

    @Test
    public void everyPaymentEndsUnpaid() throws Exception {
        String purchase = "{\"productId\":\"koin90\",\"developerPayload\":\"x\"}";
        assertEquals(0, as("101", "a28", "str_purchase", purchase).getInt("arp_ress"));
        // An imsi that does not decrypt is refused with a message. A properly encrypted one gets
        // past decryption but still ends unpaid with 0.
        assertEquals("SIM card not recognised.", as("101", "a29", "tariff_id", "p21", "imsi", "forged").getString("arp_dcn"));
        assertEquals(0, as("101", "a29", "tariff_id", "p21", "imsi", encrypt("510091234567890")).getInt("arp_ress"));
        assertEquals(0, as("101", "a40", "tariff_id", "p41", "msisdn", "6281200000101").getInt("arp_ress"));
        String trx = as("101", "a57", "tariff_id", "p71", "msisdn", "6281200000101").getString("trx_id");
        // The transaction from a57 belongs to user 101, so user 102 cannot find it, and 101's own
        // OTP attempt still returns 0.
        assertEquals("Transaction not found.", as("102", "a58", "trx_id", trx, "otp", "1").getString("arp_dcn"));
        assertEquals(0, as("101", "a58", "trx_id", trx, "otp", "1").getInt("arp_ress"));
        assertEquals(0, as("101", "a56", "name", "Rina", "email", "r@x.id", "voucher", "V1").getInt("arp_ress"));
        assertEquals("Product not found.", as("101", "a39", "tariff_id", "p21").getString("arp_dcn"));
        // None of the payment paths credited anything, so user 101 stays at 500 coins.
        assertEquals(500, coin("101"));
    }

    @Test
    public void aShopRequestWithoutASessionEndsIt() throws Exception {
        JSONObject req = new JSONObject().put("mode", "a27").put("token", "forged");
        // An unknown token ends the session with -1 for a27 as well.
        assertEquals(-1, backend.dispatch("a27", req).getInt("arp_ec"));
    }

    private static String[] concat(String[] a, String... b) {
        // copyOf pads the copy with nulls up to the full length, and arraycopy then fills that
        // tail with b.
        String[] all = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    /** As the app's Encrypt.encrypt with the key and IV of strings scrKyAes and ivKyAes. */
    private static String encrypt(String plain) throws Exception {
        // The cipher mode, key and IV must match the backend's. Otherwise decryption fails and a29
        // refuses the SIM, as it does for the forged imsi.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("q7Of0Hu7Da1Yg5Zv".getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec("w3Hs6Kd1Pf5Jg0Ya".getBytes(StandardCharsets.UTF_8)));
        // The cipher bytes are Base64-encoded, the text form the imsi field carries.
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }
}
