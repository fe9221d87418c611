// Part of the stand-in for the Siaranku backend (see Backend.java), because the real service is not
// reachable here. Sign-in (mode a3: e-mail, phone number per operator, Smartfren by encrypted IMSI,
// social ids), forgotten passwords (a41 by e-mail, a42 by phone number) and registering a phone
// number (a53 XL, a54 Telkomsel). Accounts are the seed "users"; sign-in issues the token that later
// requests carry.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

class Login {

    /** The app's string resources, relative to the working directory: the AES key and IV are there. */
    static final String STRINGS = "src/main/res/values/strings.xml";

    /** scrKyAes and ivKyAes, the key and IV the app's Encrypt uses. */
    private static String[] aes;

    /** Sign-in; the reply's lg_nm holds the account and its new token. */
    static JSONObject a3(Backend b, JSONObject req) throws JSONException {
        // conf_sid is "sid"
        if (!b.sessions.knownSid(req.optString("sid")))
            return Backend.refuse("Session not found. Please restart the app.", 0);
        String type = req.optString("type");
        JSONObject user;
        switch (type) {
            case "email":
                user = find(b, "email", req.optString("email"));
                if (user == null || !req.optString("password").equals(user.optString("password", null)))
                    return Backend.refuse("Wrong e-mail or password.", 0);
                break;
            case "telkomsel":
            case "xl":
            case "indosat":
                user = find(b, "phone", req.optString("msisdn"));
                if (user != null && !type.equals(user.optString("operator")))
                    return Backend.refuse("This number is registered with another operator.", 0);
                if (user == null || !req.optString("password").equals(user.optString("password", null)))
                    return Backend.refuse("Wrong phone number or password.", 0);
                break;
            case "smartfren":
                user = find(b, "imsi", decrypt(req.optString("imsi")));
                if (user == null)
                    return Backend.refuse("This Smartfren number is not registered.", 0);
                break;
            case "facebook":
            case "twitter":
            case "google":
                user = find(b, type + "_id", req.optString("social_id"));
                if (user == null) {
                    String name = (req.optString("first_name") + " " + req.optString("last_name")).trim();
                    user = newUser(b, name).put(type + "_id", req.optString("social_id"))
                            .put("email", req.optString("email"));
                }
                break;
            default:
                return Backend.refuse("Unknown sign-in type.", 0);
        }
        user.put("fcm", req.optString("fcm_token"));

        JSONObject lg = new JSONObject()
                .put("lg_id", user.getString("id"))
                .put("lg_nme", user.getString("name"))
                .put("lg_cn", String.valueOf(user.optInt("coin")))
                .put("lg_tn", b.issueToken(user.getString("id")))
                .put("lg_nfr", String.valueOf(Friends.count(b, user.getString("id"))))
                .put("lg_nfl", String.valueOf(Profile.count(b, "follows", "user", user.getString("id"))))
                .put("lg_pc", user.optString("pic"))
                .put("lg_gd2", String.valueOf(user.optInt("gold")))
                .put("lg_nfs", String.valueOf(Profile.count(b, "follows", "host", user.getString("id"))))
                .put("lg_lv", user.optString("level", "1"))
                .put("lg_lk", user.optString("link"))
                .put("lg_bc_st", user.optString("bc_status"))
                .put("lg_ref", Profile.referralOf(b, user.getString("id")));
        return Backend.ok().put("lg_nm", lg);
    }

    /** Forgotten password, by e-mail. */
    static JSONObject a41(Backend b, JSONObject req) throws JSONException {
        if (!b.sessions.knownSid(req.optString("sid")))
            return Backend.refuse("Session not found. Please restart the app.", 0);
        JSONObject user = find(b, "email", req.optString("email"));
        if (user == null)
            return Backend.refuse("This e-mail is not registered.", 0);
        return Backend.ok().put("arp_dcn", "A link to reset your password has been sent to " + user.getString("email") + ".");
    }

    /** Forgotten password, by phone number (62...). */
    static JSONObject a42(Backend b, JSONObject req) throws JSONException {
        if (!b.sessions.knownSid(req.optString("sid")))
            return Backend.refuse("Session not found. Please restart the app.", 0);
        JSONObject user = find(b, "phone", req.optString("msisdn"));
        if (user == null)
            return Backend.refuse("This phone number is not registered.", 0);
        return Backend.ok().put("arp_dcn", "Your password has been sent by SMS to " + user.getString("phone") + ".");
    }

    /**
     * Registers a phone number (0...) with an operator: a53 XL, a54 Telkomsel, with the password the
     * user chose. A request without one gets a password, which goes to the number by SMS.
     */
    static JSONObject register(Backend b, JSONObject req, String operator) throws JSONException {
        if (!b.sessions.knownSid(req.optString("sid")))
            return Backend.refuse("Session not found. Please restart the app.", 0);
        String msisdn = req.optString("msisdn");
        if (!msisdn.matches("0[0-9]{8,13}"))
            return Backend.refuse("Enter a valid phone number.", 0);
        String phone = "62" + msisdn.substring(1);
        if (find(b, "phone", phone) != null)
            return Backend.refuse("This phone number is already registered.", 0);
        String password = req.optString("password", String.format("%06d", new SecureRandom().nextInt(1000000)));
        newUser(b, msisdn).put("phone", phone).put("operator", operator).put("password", password);
        return Backend.ok().put("arp_dcn", "Your password has been sent by SMS to " + msisdn + ".");
    }

    /** The seed user whose field equals the value (e-mail addresses in any case), or null. */
    static JSONObject find(Backend b, String field, String value) throws JSONException {
        if (value.isEmpty())
            return null;
        JSONArray users = b.seed.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            String own = users.getJSONObject(i).optString(field);
            if (field.equals("email") ? own.equalsIgnoreCase(value) : own.equals(value))
                return users.getJSONObject(i);
        }
        return null;
    }

    /** A new seed user, with the next id. */
    static JSONObject newUser(Backend b, String name) throws JSONException {
        JSONArray users = b.seed.getJSONArray("users");
        int id = 0;
        for (int i = 0; i < users.length(); i++)
            id = Math.max(id, Integer.parseInt(users.getJSONObject(i).getString("id")));
        JSONObject user = new JSONObject().put("id", String.valueOf(id + 1)).put("name", name)
                .put("coin", 0).put("gold", 0).put("level", "1").put("pic", "");
        users.put(user);
        return user;
    }

    /** The plain text of what the app's Encrypt made (AES-128/CBC/PKCS5, Base64), or "" if it is not one. */
    static String decrypt(String base64) {
        try {
            String[] aes = aes();
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aes[0].getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(aes[1].getBytes(StandardCharsets.UTF_8)));
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /** scrKyAes and ivKyAes, read from the app's string resources the first time. */
    static synchronized String[] aes() throws Exception {
        if (aes == null) {
            aes = new String[2];
            NodeList strings = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File(STRINGS)).getElementsByTagName("string");
            for (int i = 0; i < strings.getLength(); i++) {
                Element s = (Element) strings.item(i);
                if (s.getAttribute("name").equals("scrKyAes")) aes[0] = s.getTextContent();
                if (s.getAttribute("name").equals("ivKyAes")) aes[1] = s.getTextContent();
            }
        }
        return aes;
    }
}
