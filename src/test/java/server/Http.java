package server;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** One POST of a JSON body to the stand-in server, as the app's HttpPole sends it; the reply as JSON. */
public final class Http {

    private Http() {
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
