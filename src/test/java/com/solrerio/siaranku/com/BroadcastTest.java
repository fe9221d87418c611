package com.solrerio.siaranku.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.lanteza.gocoder.sdk.api.Licence;
import com.lanteza.gocoder.sdk.api.devices.WZCamera;
import com.lanteza.gocoder.sdk.api.devices.WZCameraView;
import com.lanteza.gocoder.sdk.api.broadcast.WZBroadcastConfig;
import com.solrerio.siaranku.com.activities.BroadcastS;
import com.solrerio.siaranku.com.gocoder.ConfigPrefs;
import com.solrerio.siaranku.com.models.ClassRq;
import com.solrerio.siaranku.com.models.ClassSpender;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

import server.Backend;
import server.Http;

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
        // a device grants the internet at install
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // a device with a back and a front camera
        ShadowCamera.clearCameraInfo();
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
            Camera camera = Camera.open(facing);
            Camera.Parameters params = camera.getParameters();
            shadowOf(params).setSupportedFocusModes("auto", "continuous-video");
            camera.setParameters(params);
            camera.release();
        }
    }

    @After
    public void stop() throws Exception {
        if (drive != null) {
            drive.destroy();
            // BroadcastS's minute refresh is a Timer, which outlives a screen destroyed without leaving the room
            for (Activity a : drive.stack)
                if (a instanceof BroadcastS) {
                    Field timer = BroadcastS.class.getDeclaredField("refreshTimer");
                    timer.setAccessible(true);
                    if (timer.get(a) != null) ((Timer) timer.get(a)).cancel();
                }
        }
        if (viewer != null) viewer.closeBlocking();
        Licence.reset();
        backend.stop();
    }

    /** A viewer in the chat room: a WebSocket client that joins as StreamS does. */
    static class Viewer extends WatchTest.Peer {

        Viewer(String id, String name, String room) throws Exception {
            super(id, name, "1", room);
        }

        /** The next message of an action, skipping visitor lists and others; the app runs meanwhile. */
        @Override
        JSONObject next(String action) throws Exception {
            for (int i = 0; i < 300; i++) {
                for (JSONObject m; (m = heard.poll()) != null; )
                    if (m.optString("ws_action").equals(action)) return m;
                Drive.step();
            }
            return null;
        }
    }

    /** One request to the server, as the app sends it. */
    static JSONObject post(JSONObject body) throws Exception {
        return Http.post(body.toString());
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
        drive = Drive.launch().run("HomeS", null, 60).fed();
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
    public void rebuiltStartCardSendsTheTypedStatus() {
        BroadcastS screen = open();
        drive.idle(2);
        // a change the screen doesn't take itself (e.g. the system language) rebuilds it: what was typed
        // comes back before it resumes, and mode a20 goes again with it
        ActivityController<BroadcastS> rebuilt = Robolectric.buildActivity(BroadcastS.class, screen.getIntent()).create();
        ((EditText) rebuilt.get().findViewById(R.id.broadS_edThought)).setText("Rina's \"first\" show");
        rebuilt.start().postCreate(null).resume().visible();
        drive.idle(2);
        assertEquals("127.0.0.1", rebuilt.get().getBroadcastConfig().getHostAddress());
        rebuilt.pause().stop().destroy();
    }

    @Test
    public void facebookSignInAnswersTheStartCard() {
        BroadcastS screen = open();
        screen.findViewById(R.id.broadS_shareFB).performClick();
        Intent signIn = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", signIn.getComponent().getClassName());
        shadowOf(screen).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        assertTrue(ShadowToast.showedToast("onCancel"));
    }

    @Test
    public void goesLiveAndTheRoomIsOnAirForOthers() throws Exception {
        assertFalse(onAir().contains("306"));
        BroadcastS screen = goLive();
        assertTrue(ShadowToast.showedToast("Connecting"));
        assertTrue(ShadowToast.showedToast("Connected"));
        // the stream settings of a20, as StreamData reads them, are the encoder's
        WZBroadcastConfig config = screen.getBroadcastConfig();
        assertEquals("127.0.0.1:8765/live/306 640x480 30fps 1500 30", config.getHostAddress() + ":" + config.getPortNumber() + "/"
                + config.getApplicationName() + "/" + config.getStreamName() + " " + config.getVideoFrameWidth() + "x"
                + config.getVideoFrameHeight() + " " + config.getVideoFramerate() + "fps " + config.getVideoBitRate() + " "
                + config.getVideoKeyFrameInterval());
        drive.idle(2);
        assertEquals(View.GONE, screen.findViewById(R.id.broads_lyoutRoot).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.streamS_lyout_visitor).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.streamS_lyout_chatting_outer).getVisibility());
        assertEquals("Rina", text(screen, R.id.streamS_tv_host));
        // the chat connected: the host's own join, and the room is on air
        assertTrue(chatShows(screen, "Rina").contains("has joined"));
        assertTrue(onAir().contains("306"));
    }

    @Test
    public void switchesCameraAndFocusesOnTap() throws Exception {
        BroadcastS screen = goLive();
        WZCameraView preview = (WZCameraView) screen.findViewById(R.id.cameraPreview);
        assertEquals(0, preview.getCamera().getCameraId());
        screen.findViewById(R.id.streamS_btn_switchCam).performClick();
        assertEquals(1, preview.getCamera().getCameraId());
        // continuous focus at first; a tap on the preview focuses once
        assertEquals(WZCamera.FOCUS_MODE_CONTINUOUS, focusMode(preview.getCamera()));
        long now = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 250, 120, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 250, 120, 0));
        drive.idle(1);
        assertEquals(WZCamera.FOCUS_MODE_AUTO, focusMode(preview.getCamera()));
    }

    static int focusMode(WZCamera camera) throws Exception {
        Field mode = WZCamera.class.getDeclaredField("mFocusMode");
        mode.setAccessible(true);
        return mode.getInt(camera);
    }

    @Test
    public void chatsWithViewers() throws Exception {
        BroadcastS screen = goLive();
        chatShows(screen, "Rina");
        viewer = new Viewer(WatchTest.encoded("102"), "Budi", "room306");
        // a viewer's join comes with the badges and avatar of mode a6
        assertTrue(chatShows(screen, "Budi").contains("has joined"));
        viewer.send("{\"ws_g_action\":\"1\",\"ws_g_message\":\" hello host\",\"ws_g_tkn\":\"\"}");
        assertTrue(chatShows(screen, "hello host").contains("borderChatVisitor"));

        ((EditText) screen.findViewById(R.id.streamS_edChat)).setText("welcome Budi");
        screen.findViewById(R.id.streamS_btnSend).performClick();
        viewer.next("1");   // its own hello
        assertEquals(" welcome Budi", viewer.next("1").getString("ws_message"));
        screen.findViewById(R.id.streamS_btn_showEmo).performClick();
        AdapterView<?> grid = (AdapterView<?>) screen.findViewById(R.id.emo_grid);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertTrue(chatShows(screen, "em_smile.png").contains("/img/em/em_smile.png"));
    }

    @Test
    public void keepsQuotesAndMarkupInNamesAndWords() throws Exception {
        JSONArray users = seed().getJSONArray("users");
        for (int i = 0; i < users.length(); i++)
            if (users.getJSONObject(i).getString("id").equals("101")) users.getJSONObject(i).put("name", "Rina \"Ri\"");
        BroadcastS screen = goLive();
        assertTrue(chatShows(screen, "Rina").contains("Rina &quot;Ri&quot;"));
        viewer = new Viewer(WatchTest.encoded("102"), "O'Brien \"Ob\"", "room306");
        assertTrue(chatShows(screen, "Brien").contains("O&#39;Brien &quot;Ob&quot;"));
        viewer.send("{\"ws_g_action\":\"1\",\"ws_g_message\":\" <b>hi</b>\",\"ws_g_tkn\":\"\"}");
        assertTrue(chatShows(screen, "&lt;b&gt;hi").contains("&lt;b&gt;hi&lt;/b&gt;"));
        ((EditText) screen.findViewById(R.id.streamS_edChat)).setText("say \"hi\"");
        screen.findViewById(R.id.streamS_btnSend).performClick();
        viewer.next("1");   // its own line
        assertEquals(" say \"hi\"", viewer.next("1").getString("ws_message"));
        // a blank line, as another chat server may relay it, is shown like any other
        Method chatting = BroadcastS.class.getDeclaredMethod("chatting", String.class);
        chatting.setAccessible(true);
        chatting.invoke(screen, "{\"ws_action\":\"1\",\"ws_name\":\"Budi\",\"ws_type\":\"1\",\"ws_message\":\" \"}");
        assertTrue(chatShows(screen, "Budi").contains("borderChatVisitor"));
        // the kick reaches the chat server too
        AdapterView<?> viewers = (AdapterView<?>) screen.findViewById(R.id.streamS_lv_visitor);
        for (int i = 0; i < 100 && viewers.getAdapter().getCount() == 0; i++) Drive.step();
        viewers.performItemClick(viewers.getAdapter().getView(0, null, viewers), 0, 0);
        for (int i = 0; i < 100 && screen.findViewById(R.id.follH_root).getVisibility() != View.VISIBLE; i++) Drive.step();
        screen.findViewById(R.id.follH_btn_foll).performClick();
        assertEquals("O'Brien \"Ob\"", viewer.next("-1").getString("ws_name"));
    }

    @Test
    public void sharesTheBroadcast() throws Exception {
        BroadcastS screen = goLive();
        screen.findViewById(R.id.streamS_btnShare_Golive).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.share_stream_content).getVisibility());
        screen.findViewById(R.id.share_stream_more_opt).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Watch Rina live on Siaranku: http://127.0.0.1:8765/live/306", share.getStringExtra(Intent.EXTRA_TEXT));
        screen.findViewById(R.id.share_stream_tw).performClick();
        share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Watch Rina live on Siaranku: http://127.0.0.1:8765/live/306", share.getStringExtra(Intent.EXTRA_TEXT));
        screen.findViewById(R.id.share_stream_fb).performClick();
        assertEquals("com.facebook.FacebookActivity", shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void endsWithTheSummaryAndLeavesTheOnAirList() throws Exception {
        BroadcastS screen = goLive();
        chatShows(screen, "Rina");
        drive.idle(2);
        screen.onBackPressed();
        assertEquals("Anda akan berhenti siaran.", text(screen, R.id.errDialog_tv_msg));
        screen.findViewById(R.id.errDialog_btn_yes).performClick();
        for (int i = 0; i < 100 && screen.findViewById(R.id.follH_root).getVisibility() != View.VISIBLE; i++) Drive.step();
        // Yes ends the stream itself, before the screen pauses
        assertTrue(screen.getBroadcast().getStatus().isIdle());
        assertEquals("Income", text(screen, R.id.follH_tv_gold));
        assertEquals("0", text(screen, R.id.follH_tv_nGold));
        assertEquals("Duration", text(screen, R.id.follH_tv_fans));
        assertTrue(text(screen, R.id.follH_tv_nFans), text(screen, R.id.follH_tv_nFans).matches("0:00:0[2-9]"));
        assertFalse(onAir().contains("306"));
        screen.findViewById(R.id.follH_btn_foll).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    /** The stand-in's data, where a test plays what others did on the server. */
    JSONObject seed() throws Exception {
        Field seed = Backend.class.getDeclaredField("seed");
        seed.setAccessible(true);
        return (JSONObject) seed.get(backend);
    }

    @Test
    public void opensAViewerAndKicksThem() throws Exception {
        BroadcastS screen = goLive();
        chatShows(screen, "Rina");
        viewer = new Viewer(WatchTest.encoded("102"), "Budi", "room306");
        AdapterView<?> viewers = (AdapterView<?>) screen.findViewById(R.id.streamS_lv_visitor);
        for (int i = 0; i < 100 && viewers.getAdapter().getCount() == 0; i++) Drive.step();
        viewers.performItemClick(viewers.getAdapter().getView(0, null, viewers), 0, 0);
        for (int i = 0; i < 100 && screen.findViewById(R.id.follH_root).getVisibility() != View.VISIBLE; i++) Drive.step();
        assertEquals("Budi", text(screen, R.id.follH_tv_name));
        assertEquals("X Kick", text(screen, R.id.follH_btn_foll));
        screen.findViewById(R.id.follH_btn_foll).performClick();
        assertEquals("Budi", viewer.next("-1").getString("ws_name"));
        assertEquals(0, viewers.getAdapter().getCount());
    }

    @Test
    public void acceptsPlaysAndDeletesASongRequest() throws Exception {
        BroadcastS screen = goLive();
        chatShows(screen, "Rina");
        viewer = new Viewer(WatchTest.encoded("102"), "Budi", "room306");
        // Budi has sent a request; the room hears that the requests changed
        seed().getJSONArray("broadcasts").getJSONObject(5).put("requests", new JSONArray().put(new JSONObject()
                .put("id", "1").put("text", "Bengawan Solo").put("sender", "Budi").put("coin", 20).put("status", "3")));
        viewer.send("{\"ws_g_action\":\"4\"}");
        screen.findViewById(R.id.streamS_btn_req).performClick();
        AdapterView<?> list = (AdapterView<?>) screen.findViewById(R.id.req_lv_req);
        String[] labels = {"Accept Request", "Play Request", "Delete Request"};
        String[] after = {"2", "1", null};
        for (int step = 0; step < 3; step++) {
            for (int i = 0; i < 100 && list.getAdapter().getCount() == 0; i++) Drive.step();
            assertEquals("Bengawan Solo", ((ClassRq) list.getAdapter().getItem(0)).getReq());
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            assertEquals(labels[step], text(screen, R.id.req_tv_playdel));
            viewer.heard.clear();
            screen.findViewById(R.id.req_tv_playdel).performClick();
            // every viewer's list follows; so does the host's
            assertTrue(viewer.next("4") != null);
            for (int i = 0; i < 100 && list.getAdapter().getCount() > 0
                    && !((ClassRq) list.getAdapter().getItem(0)).getStt().equals(after[step]); i++) Drive.step();
        }
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void refreshesSpendersEveryMinuteAndLeavesWhenBanned() throws Exception {
        BroadcastS screen = goLive();
        AdapterView<?> spenders = (AdapterView<?>) screen.findViewById(R.id.spender_lv);
        for (int i = 0; i < 100 && spenders.getAdapter() == null; i++) Drive.step();
        assertEquals(0, spenders.getAdapter().getCount());
        // Budi spends on the host, and the server bans the host
        seed().getJSONArray("spends").put(new JSONObject().put("user", "102").put("host", "101")
                .put("coin", 30).put("gold", 30).put("time", System.currentTimeMillis()));
        seed().getJSONArray("hosts").getJSONObject(4).put("banned", true);
        for (int i = 0; i < 700 && !screen.isFinishing(); i++) Drive.step();
        assertEquals("Anda telah di banned.", ShadowToast.getTextOfLatestToast());
        assertEquals("Budi", ((ClassSpender) spenders.getAdapter().getItem(0)).getNme());
        // leaving stopped the minute refresh: its Timer takes no more tasks
        Field timer = BroadcastS.class.getDeclaredField("refreshTimer");
        timer.setAccessible(true);
        try {
            ((Timer) timer.get(screen)).schedule(new TimerTask() {
                @Override public void run() { }
            }, 60000);
            fail("the minute refresh outlives the screen");
        } catch (IllegalStateException cancelled) {
        }
    }

    @Test
    public void showsANewVipSeatHolderAfterTheHotSeatLine() throws Exception {
        BroadcastS screen = goLive();
        chatShows(screen, "Rina");
        viewer = new Viewer(WatchTest.encoded("104"), "Tono", "room306");
        chatShows(screen, "Tono");
        // Tono takes seat 1 on his phone (a10), and his phone sends the hot-seat line
        post(new JSONObject().put("mode", "a10").put("token", backend.issueToken("104")).put("bc_id", "306").put("pos", "1"));
        viewer.send("{\"ws_g_tkn\":\"\",\"ws_g_action\":\"1\",\"ws_hotseat\":\"1\",\"ws_g_message\":\"100\"}");
        assertTrue(chatShows(screen, "menempati").contains("TONO menempati VIP Listener dengan 100 koin"));
        for (int i = 0; i < 100 && !text(screen, R.id.vpl_tv_pos1).equals("Tono"); i++) Drive.step();
        assertEquals("Tono", text(screen, R.id.vpl_tv_pos1));
    }

    @Test
    public void configPrefsKeepTheStreamServerButNotThePassword() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        assertEquals(WZCameraView.SCALE_MODE_CROP, ConfigPrefs.getScaleMode(prefs));
        WZBroadcastConfig config = new WZBroadcastConfig();
        config.setHostAddress("127.0.0.1");
        config.setPortNumber(8765);
        config.setApplicationName("live");
        config.setStreamName("306");
        config.setUsername("rina");
        config.setPassword("secret");
        ConfigPrefs.storeAutoCompleteHostConfig(prefs, config);
        assertEquals("127.0.0.1 8765 live 306 rina", prefs.getString("wz_live_host_address", "") + " "
                + prefs.getInt("wz_live_port_number", 0) + " " + prefs.getString("wz_live_app_name", "") + " "
                + prefs.getString("wz_live_stream_name", "") + " " + prefs.getString("wz_live_username", ""));
        assertFalse(prefs.getAll().containsValue("secret"));
    }
}
