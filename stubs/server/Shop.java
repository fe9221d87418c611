// Part of the stand-in for the Siaranku backend (see Backend.java), because the real service is not
// reachable here. The coin shop (BuyCoinS), the avatar shop (BuyAvaS) and redeem (RedeemCoinS).
// Payments stay billing: the Play purchase report, carrier billing (Smartfren, XL, Telin), the
// payment pages (Telkomsel, UniPin) and Indomog vouchers all end unpaid, and no coins are bought.
// Avatars are leased for coins; gold is redeemed to coins or recorded as a cash request.
// State lives in the seed: users' "coin", "gold" and "avatars", "telin_transactions" and
// "redeem_requests".
package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Shop {

    /** The channels in the order of strings prd_nme1..7; a product's "group" N is channel N. */
    static final String[] CHANNELS = {"google", "smartfren", "telkomsel", "xl", "unipin", "indomog", "telin"};

    /** The AES key and IV of strings scrKyAes and ivKyAes, which the app's Encrypt uses. */
    static final String AES_KEY = "q7Lm2Xc9Vb4Nz8Rt";
    static final String AES_IV = "w3Hs6Kd1Pf5Jg0Ya";

    static final String SESSION_ENDED = "Session has ended. Please login again.";
    static final String UNPAID = " billing is not available here. No payment was made.";
    static final long DAY = 24L * 60 * 60 * 1000;

    private Shop() {
    }

    // ------------------------------------------------------------------ coin shop

    /** The product lists, one array per channel, named by the channel. */
    static JSONObject a27(Backend b, JSONObject req) throws JSONException {
        if (b.user(req) == null) return Backend.refuse(SESSION_ENDED, -1);
        JSONObject reply = Backend.ok();
        for (String channel : CHANNELS) reply.put(channel, new JSONArray());
        JSONArray products = b.seed.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            JSONObject p = products.getJSONObject(i);
            reply.getJSONArray(CHANNELS[p.getInt("group") - 1]).put(new JSONObject()
                    .put("prd_id", p.getString("id"))
                    .put("prd_prc", p.getString("price"))
                    .put("prd_cn", String.valueOf(p.getInt("coin")))
                    .put("prd_dcn", p.getString("desc")));
        }
        return reply;
    }

    /** Google Play purchase report: the purchase can't be verified with Google Play here. */
    static JSONObject a28(Backend b, JSONObject req) throws JSONException {
        if (b.user(req) == null) return Backend.refuse(SESSION_ENDED, -1);
        JSONObject purchase;
        try {
            purchase = new JSONObject(req.optString("str_purchase"));
        } catch (JSONException e) {
            return Backend.refuse("Invalid purchase.", 0);
        }
        if (product(b, "google", purchase.optString("productId")) == null)
            return Backend.refuse("Product not found.", 0);
        return Backend.refuse("Google Play" + UNPAID, 0);
    }

    /** Smartfren carrier billing, for the SIM whose IMSI the app sends encrypted. */
    static JSONObject a29(Backend b, JSONObject req) throws JSONException {
        if (b.user(req) == null) return Backend.refuse(SESSION_ENDED, -1);
        if (product(b, "smartfren", req.optString("tariff_id")) == null)
            return Backend.refuse("Product not found.", 0);
        if (decrypt(req.optString("imsi")).isEmpty())
            return Backend.refuse("SIM card not recognised.", 0);
        return Backend.refuse("Smartfren" + UNPAID, 0);
    }

    /** Telkomsel: the payment page for the product. */
    static JSONObject a39(Backend b, JSONObject req) throws JSONException {
        return paymentPage(b, req, "telkomsel");
    }

    /** UniPin: the payment page for the product. */
    static JSONObject a55(Backend b, JSONObject req) throws JSONException {
        return paymentPage(b, req, "unipin");
    }

    /** XL carrier billing for a phone number. */
    static JSONObject a40(Backend b, JSONObject req) throws JSONException {
        if (b.user(req) == null) return Backend.refuse(SESSION_ENDED, -1);
        JSONObject refused = checkCarrier(b, req, "xl");
        return refused != null ? refused : Backend.refuse("XL" + UNPAID, 0);
    }

    /** Telin, step one: a transaction for a phone number, confirmed by OTP in a58. */
    static JSONObject a57(Backend b, JSONObject req) throws JSONException {
        JSONObject user = b.user(req);
        if (user == null) return Backend.refuse(SESSION_ENDED, -1);
        JSONObject refused = checkCarrier(b, req, "telin");
        if (refused != null) return refused;
        String trx = UUID.randomUUID().toString().replace("-", "");
        list(b.seed, "telin_transactions").put(new JSONObject().put("id", trx)
                .put("user", user.getString("id")).put("tariff", req.optString("tariff_id"))
                .put("msisdn", req.optString("msisdn")));
        return Backend.ok().put("trx_id", trx)
                .put("arp_dcn", "Enter the OTP for " + req.optString("msisdn") + ".");
    }

    /** Telin, step two: the OTP of a transaction of this user. */
    static JSONObject a58(Backend b, JSONObject req) throws JSONException {
        JSONObject user = b.user(req);
        if (user == null) return Backend.refuse(SESSION_ENDED, -1);
        JSONObject trx = find(list(b.seed, "telin_transactions"), "id", req.optString("trx_id"));
        if (trx == null || !trx.getString("user").equals(user.getString("id")))
            return Backend.refuse("Transaction not found.", 0);
        return Backend.refuse("Telin" + UNPAID, 0);
    }

    /** Indomog voucher: name, e-mail and voucher code. */
    static JSONObject a56(Backend b, JSONObject req) throws JSONException {
        if (b.user(req) == null) return Backend.refuse(SESSION_ENDED, -1);
        if (req.optString("name").trim().isEmpty() || !req.optString("email").contains("@")
                || req.optString("voucher").trim().isEmpty())
            return Backend.refuse("Please fill name, e-mail and voucher code.", 0);
        return Backend.refuse("Indomog voucher" + UNPAID, 0);
    }

    // ------------------------------------------------------------------ avatar shop

    /** My leased avatars (end time, "y" for the active one) and the avatars on offer. */
    static JSONObject a43(Backend b, JSONObject req) throws JSONException {
        JSONObject user = b.user(req);
        if (user == null) return Backend.refuse(SESSION_ENDED, -1);
        JSONArray mine = new JSONArray();
        JSONArray leases = list(user, "avatars");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        for (int i = 0; i < leases.length(); i++) {
            JSONObject lease = leases.getJSONObject(i);
            if (lease.getLong("end") < System.currentTimeMillis()) continue;
            mine.put(new JSONObject()
                    .put("ava_id", lease.getString("id"))
                    .put("ava_name", b.seedItem("avatars", lease.getString("id")).getString("name"))
                    .put("ava_endtime", format.format(new Date(lease.getLong("end"))))
                    .put("ava_stt", lease.optBoolean("active") ? "y" : "n"));
        }
        JSONArray offer = new JSONArray();
        JSONArray avatars = b.seed.getJSONArray("avatars");
        for (int i = 0; i < avatars.length(); i++)
            offer.put(new JSONObject()
                    .put("ava_id", avatars.getJSONObject(i).getString("id"))
                    .put("ava_name", avatars.getJSONObject(i).getString("name")));
        return Backend.ok().put("ava_my", mine).put("ava_buy", offer);
    }

    /** The lease prices of an avatar. */
    static JSONObject a44(Backend b, JSONObject req) throws JSONException {
        if (b.user(req) == null) return Backend.refuse(SESSION_ENDED, -1);
        JSONObject avatar = b.seedItem("avatars", req.optString("avatar_id"));
        if (avatar == null) return Backend.refuse("Avatar not found.", 0);
        JSONArray prices = new JSONArray();
        JSONArray seedPrices = avatar.getJSONArray("prices");
        for (int i = 0; i < seedPrices.length(); i++)
            prices.put(new JSONObject()
                    .put("ava_dy", String.valueOf(seedPrices.getJSONObject(i).getInt("days")))
                    .put("ava_cn", String.valueOf(seedPrices.getJSONObject(i).getInt("coin"))));
        return Backend.ok().put("ava_prc", prices);
    }

    /** Leases an avatar for its price in coins; a lease still running is extended. */
    static JSONObject a45(Backend b, JSONObject req) throws JSONException {
        JSONObject user = b.user(req);
        if (user == null) return Backend.refuse(SESSION_ENDED, -1);
        JSONObject avatar = b.seedItem("avatars", req.optString("avatar_id"));
        if (avatar == null) return Backend.refuse("Avatar not found.", 0);
        JSONObject price = find(avatar.getJSONArray("prices"), "days", req.optString("days"));
        if (price == null) return Backend.refuse("Lease time not found.", 0);
        if (user.getInt("coin") < price.getInt("coin")) return Backend.refuse("Not enough coins.", 0);

        user.put("coin", user.getInt("coin") - price.getInt("coin"));
        JSONObject lease = find(list(user, "avatars"), "id", avatar.getString("id"));
        long now = System.currentTimeMillis();
        if (lease == null) {
            lease = new JSONObject().put("id", avatar.getString("id")).put("end", now).put("active", false);
            list(user, "avatars").put(lease);
        }
        lease.put("end", Math.max(lease.getLong("end"), now) + price.getInt("days") * DAY);
        return Backend.ok().put("gft_cn", String.valueOf(user.getInt("coin")))
                .put("arp_dcn", avatar.getString("name") + " is yours for " + price.getInt("days") + " days.");
    }

    /** Makes one of my running leases the active avatar. */
    static JSONObject a46(Backend b, JSONObject req) throws JSONException {
        JSONObject user = b.user(req);
        if (user == null) return Backend.refuse(SESSION_ENDED, -1);
        JSONArray leases = list(user, "avatars");
        JSONObject lease = find(leases, "id", req.optString("avatar_id"));
        if (lease == null || lease.getLong("end") < System.currentTimeMillis())
            return Backend.refuse("You have no lease of this avatar.", 0);
        for (int i = 0; i < leases.length(); i++) leases.getJSONObject(i).put("active", false);
        lease.put("active", true);
        return Backend.ok().put("arp_dcn", "Avatar activated.");
    }

    // ------------------------------------------------------------------ redeem

    /** A user's name by Siaranku ID, for the redeem target check; with fuid_encode, a chat member's profile. */
    static JSONObject a16(Backend b, JSONObject req) throws JSONException {
        if (req.has("fuid_encode")) return Room.profile(b, req);
        if (b.user(req) == null) return Backend.refuse(SESSION_ENDED, -1);
        JSONObject target = b.seedItem("users", req.optString("fuid"));
        if (target == null) return Backend.refuse("Siaranku ID not found.", 0);
        return Backend.ok().put("lg_nme", target.getString("name"));
    }

    /** My gold and the redeem options: gold to coins, gold to cash. */
    static JSONObject a50(Backend b, JSONObject req) throws JSONException {
        JSONObject user = b.user(req);
        if (user == null) return Backend.refuse(SESSION_ENDED, -1);
        JSONObject reply = Backend.ok().put("redeem_gld", String.valueOf(user.getInt("gold")));
        JSONArray toCoin = new JSONArray();
        JSONArray coin = b.seed.getJSONObject("redeem").getJSONArray("coin");
        for (int i = 0; i < coin.length(); i++) {
            JSONObject o = coin.getJSONObject(i);
            toCoin.put(new JSONObject().put("redeem_gld", String.valueOf(o.getInt("gold")))
                    .put("redeem_shw_gld", o.getInt("coin") + " coins"));
        }
        JSONArray toCash = new JSONArray();
        JSONArray cash = b.seed.getJSONObject("redeem").getJSONArray("cash");
        for (int i = 0; i < cash.length(); i++) {
            JSONObject o = cash.getJSONObject(i);
            toCash.put(new JSONObject().put("redeem_gld", String.valueOf(o.getInt("gold")))
                    .put("redeem_shw_gld", o.getString("cash")));
        }
        return reply.put("redeem_nme_cn", toCoin).put("redeem_nme_ch", toCash);
    }

    /** Redeems gold to coins for a target user (me or another); lg_cn is my coin balance. */
    static JSONObject a51(Backend b, JSONObject req) throws JSONException {
        JSONObject user = b.user(req);
        if (user == null) return Backend.refuse(SESSION_ENDED, -1);
        JSONObject option = find(b.seed.getJSONObject("redeem").getJSONArray("coin"), "gold", req.optString("gold"));
        if (option == null) return Backend.refuse("Select a redeem option first.", 0);
        JSONObject target = b.seedItem("users", req.optString("fuid"));
        if (target == null) return Backend.refuse("Siaranku ID not found.", 0);
        if (user.getInt("gold") < option.getInt("gold")) return Backend.refuse("Not enough gold.", 0);

        user.put("gold", user.getInt("gold") - option.getInt("gold"));
        target.put("coin", target.getInt("coin") + option.getInt("coin"));
        return Backend.ok().put("redeem_gld", String.valueOf(user.getInt("gold")))
                .put("lg_cn", String.valueOf(user.getInt("coin")))
                .put("arp_dcn", option.getInt("coin") + " coins sent to " + target.getString("name") + ".");
    }

    /** Records a request to pay gold out in cash to a bank account, and takes the gold. */
    static JSONObject a52(Backend b, JSONObject req) throws JSONException {
        JSONObject user = b.user(req);
        if (user == null) return Backend.refuse(SESSION_ENDED, -1);
        JSONObject option = find(b.seed.getJSONObject("redeem").getJSONArray("cash"), "gold", req.optString("gold"));
        if (option == null) return Backend.refuse("Select a redeem option first.", 0);
        if (req.optString("bank_name").isEmpty() || req.optString("bank_user_acc_no").trim().isEmpty()
                || req.optString("bank_user_acc_name").trim().isEmpty())
            return Backend.refuse("Please fill the bank account.", 0);
        if (user.getInt("gold") < option.getInt("gold")) return Backend.refuse("Not enough gold.", 0);

        user.put("gold", user.getInt("gold") - option.getInt("gold"));
        list(b.seed, "redeem_requests").put(new JSONObject().put("user", user.getString("id"))
                .put("gold", option.getInt("gold")).put("cash", option.getString("cash"))
                .put("bank", req.optString("bank_name")).put("branch", req.optString("bank_branch"))
                .put("account", req.optString("bank_user_acc_no")).put("holder", req.optString("bank_user_acc_name")));
        return Backend.ok().put("redeem_gld", String.valueOf(user.getInt("gold")))
                .put("arp_dcn", "Your request for " + option.getString("cash") + " is recorded.");
    }

    // ------------------------------------------------------------------ payment pages

    /** GET /pay/CHANNEL/TARIFF: the channel's page for a product; it takes no payment here. */
    static void payPage(Backend b, HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getPath().split("/");
        String text;
        try {
            JSONObject p = parts.length == 4 ? product(b, parts[2], parts[3]) : null;
            text = p == null ? "Product not found."
                    : p.getString("desc") + " for " + p.getString("price") + ": " + parts[2] + UNPAID;
        } catch (JSONException e) {
            text = "Product not found.";
        }
        byte[] html = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Payment</title></head>"
                + "<body><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(200, html.length);
        OutputStream out = ex.getResponseBody();
        out.write(html);
        out.close();
    }

    // ------------------------------------------------------------------ helpers

    static JSONObject paymentPage(Backend b, JSONObject req, String channel) throws JSONException {
        if (b.user(req) == null) return Backend.refuse(SESSION_ENDED, -1);
        if (product(b, channel, req.optString("tariff_id")) == null) return Backend.refuse("Product not found.", 0);
        return Backend.ok().put("tel_ru", b.base + "/pay/" + channel + "/" + req.optString("tariff_id"));
    }

    /** The refusal for a carrier request with an unknown product or phone number, or null. */
    static JSONObject checkCarrier(Backend b, JSONObject req, String channel) throws JSONException {
        if (product(b, channel, req.optString("tariff_id")) == null) return Backend.refuse("Product not found.", 0);
        if (!req.optString("msisdn").matches("62[1-9][0-9]{7,11}")) return Backend.refuse("Invalid phone number.", 0);
        return null;
    }

    /** The seed product with this id in the channel's list, or null. */
    static JSONObject product(Backend b, String channel, String id) throws JSONException {
        JSONObject p = b.seedItem("products", id);
        return p != null && CHANNELS[p.getInt("group") - 1].equals(channel) ? p : null;
    }

    /** The entry of the array whose key, as a string, equals value; or null. */
    static JSONObject find(JSONArray array, String key, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++)
            if (array.getJSONObject(i).get(key).toString().equals(value)) return array.getJSONObject(i);
        return null;
    }

    /** The array under key, made empty first when missing. */
    static JSONArray list(JSONObject owner, String key) throws JSONException {
        if (!owner.has(key)) owner.put(key, new JSONArray());
        return owner.getJSONArray(key);
    }

    /** The app's Encrypt.encrypt undone (AES/CBC/PKCS5 of Base64); "" when it does not decrypt. */
    static String decrypt(String base64) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(AES_IV.getBytes(StandardCharsets.UTF_8)));
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
