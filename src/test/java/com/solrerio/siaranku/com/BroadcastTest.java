package com.solrerio.siaranku.com;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.View;
import android.widget.TextView;

import com.lanteza.gocoder.sdk.api.Licence;
import com.solrerio.siaranku.com.activities.BroadcastS;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import server.Backend;

/** Going live: BroadcastS behind the streaming SDK's licence check, mode a20, the chat and the summary. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastTest {

    private Backend backend;
    private Drive drive;
    private Viewer viewer;

    @Before
    public void start() throws Exception {
        backend = Backend.start(Backend.PORT);
        Drive.signIn(backend, "101", "Rina");
        // a device with a back and a front camera
        ShadowCamera.clearCameraInfo();
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
    }

    @After
    public void stop() throws Exception {
        if (drive != null)
            for (Activity a : drive.stack)
                if (!a.isDestroyed()) getInstrumentation().callActivityOnDestroy(a);
        if (viewer != null) viewer.closeBlocking();
        Licence.reset();
        backend.stop();
    }

    /** A viewer in the chat room: a WebSocket client that joins as StreamS does. */
    static class Viewer extends WebSocketClient {
        final BlockingQueue<JSONObject> heard = new LinkedBlockingQueue<>();

        Viewer(String id, String name, String room) throws Exception {
            super(new URI("ws://127.0.0.1:" + (Backend.PORT + 1) + "/"));
            connectBlocking();
            send(new JSONObject().put("ws_g_id", id).put("ws_g_name", name).put("ws_g_type", "1")
                    .put("ws_g_level", "newbie02").put("ws_g_user_picture", "//x/u102.png")
                    .put("ws_g_room", room).toString());
        }

        @Override public void onOpen(ServerHandshake h) { }
        @Override public void onMessage(String m) {
            try {
                heard.add(new JSONObject(m));
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        @Override public void onClose(int c, String r, boolean remote) { }
        @Override public void onError(Exception e) { }

        /** The next message of an action, skipping visitor lists and others. */
        JSONObject next(String action) throws Exception {
            for (JSONObject m; (m = heard.poll(10, TimeUnit.SECONDS)) != null; )
                if (m.optString("ws_action").equals(action)) return m;
            return null;
        }
    }

    /** One request to the server, as the app sends it. */
    static JSONObject post(JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Backend.PORT + "/siaranku").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    /** The ids in the home feed's on-air list, as a guest gets it. */
    static String onAir() throws Exception {
        String sid = post(new JSONObject().put("mode", "a1").put("sid", "")).getString("sid");
        JSONArray list = post(new JSONObject().put("mode", "a2").put("sid", sid).put("token", "")).getJSONArray("bc_nm1");
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < list.length(); i++) ids.append(list.getJSONObject(i).getString("b_id")).append(' ');
        return ids.toString();
    }

    /** From the home screen, the go-live button: its permission prompts, then BroadcastS. */
    BroadcastS open() {
        drive = Drive.launch().run("HomeS", null, 20).idle(3);
        drive.front.findViewById(R.id.homeS_btnGL).performClick();
        drive.run("BroadcastS", null, 10);
        return (BroadcastS) drive.front;
    }

    /** Behind the licence check: the publish button, pressed until the broadcast starts. */
    BroadcastS goLive() throws Exception {
        Licence.accept();
        BroadcastS screen = open();
        for (int i = 0; i < 100 && screen.getBroadcast().getStatus().isIdle(); i++) {
            screen.findViewById(R.id.broadS_btnPublish).performClick();
            Drive.step();
        }
        return screen;
    }

    /** Waits until the chat page was last given a line containing the text. */
    static String chatShows(Activity screen, String text) {
        View chat = screen.findViewById(R.id.streamS_chatView);
        for (int i = 0; i < 100 && !shadowOf((android.webkit.WebView) chat).getLastLoadedUrl().contains(text); i++)
            Drive.step();
        return shadowOf((android.webkit.WebView) chat).getLastLoadedUrl();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void opensSignedInAndShowsTheLicenceRefusal() {
        BroadcastS screen = open();
        drive.idle(2);
        assertEquals("licence key not valid: no licence key given", text(screen, R.id.broadS_tvStatus));
        screen.findViewById(R.id.broadS_btnPublish).performClick();
        assertEquals("Broadcast not started: licence key not valid: no licence key given", text(screen, R.id.broadS_tvStatus));
        assertTrue(screen.getBroadcast().getStatus().isIdle());
    }

    @Test
    public void goesLiveAndTheRoomIsOnAirForOthers() throws Exception {
        assertFalse(onAir().contains("306"));
        BroadcastS screen = goLive();
        assertTrue(ShadowToast.showedToast("Connecting"));
        assertTrue(ShadowToast.showedToast("Connected"));
        drive.idle(2);
        assertEquals(View.GONE, screen.findViewById(R.id.broads_lyoutRoot).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.streamS_lyout_visitor).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.streamS_lyout_chatting_outer).getVisibility());
        assertEquals("Rina", text(screen, R.id.streamS_tv_host));
        // the chat connected: the host's own join, and the room is on air
        assertTrue(chatShows(screen, "Rina").contains("has joined"));
        assertTrue(onAir().contains("306"));
    }
}
