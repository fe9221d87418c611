package server;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** Requests to the stand-in server: a body of a mode, and one POST of it as the app's HttpPole sends it. */
public final class Http {

    private Http() {
    }

    /** The body of a request of a mode with a sign-in token; the other fields are key, value pairs. */
    static JSONObject request(String mode, String token, String... keysAndValues) throws Exception {
        JSONObject req = new JSONObject().put("mode", mode).put("token", token);
        for (int i = 0; i < keysAndValues.length; i += 2) req.put(keysAndValues[i], keysAndValues[i + 1]);
        return req;
    }

    public static JSONObject post(String url, String body) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        try (OutputStream out = con.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = con.getInputStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    /** To the server at the URL of string bau. */
    public static JSONObject post(String body) throws Exception {
        return post("http://127.0.0.1:" + Backend.PORT + Backend.PATH, body);
    }
}
