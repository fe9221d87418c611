/*
 * Robolectric tests drive the app from the home screen into the stream screen against a local
 * Backend, which is started fresh before each test. Each test signs a user in, taps a broadcast on
 * the home list and then checks three things: video playback, the chat page and the chat socket.
 * The chat page is read from the WebView's last loaded URL, and the chat socket is observed
 * through Peer clients joined to the same room. Every Drive and the tracked Peer are collected so
 * that teardown can destroy and close them before the backend stops. The last tests call the
 * parsing models and the private escape method directly.
 */
package com.solrerio.siaranku.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.priberio.player.widget.media.IjkVideoView;
import com.solrerio.siaranku.com.caches.SiarankuUser;
import com.solrerio.siaranku.com.activities.StreamS;
import com.solrerio.siaranku.com.models.ClassBc;
import com.solrerio.siaranku.com.models.ClassChat;
import com.solrerio.siaranku.com.models.ClassRoom;
import com.solrerio.siaranku.com.models.ClassViewer;
import com.solrerio.siaranku.com.models.Encrypt;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import server.Backend;

/** Watching a stream: StreamS opened through mode a4, its video and its live chat. */
@RunWith(RobolectricTestRunner.class)
public class WatchTest {

    /**
     * Created anew for every test, so no room, chat or token state carries from one test to the
     * next.
     */
    private Backend backend;
    /**
     * At most one Peer is held here for teardown; the Peers that tests keep in local variables
     * close themselves with closeBlocking.
     */
    private Peer peer;
    /**
     * Every Drive made through home(), including those made by openFromHome, is recorded here so
     * that stopServer can destroy it.
     */
    private final List<Drive> drives = new ArrayList<>();

    @Before
    public void startServer() {
        // The fixed port is needed because Peer derives the chat address from Backend.PORT + 1,
        // not from this instance.
        backend = Backend.start(Backend.PORT);
        // Id 101 is signed in before any screen launches; the kick test later targets the encoded
        // form of this same id.
        Drive.signIn(backend, "101", "Rina");
    }

    @After
    public void stopServer() throws Exception {
        // The drives are destroyed and the peer closed before the backend stops; peer is null in
        // the tests that never assign one.
        for (Drive drive : drives) drive.destroy();
        if (peer != null) peer.closeBlocking();
        backend.stop();
    }

    /** Another person in the chat: a WebSocket client that joins the room as the app does. */
    static class Peer extends WebSocketClient {
        /**
         * Filled by onMessage on the client's own thread and drained by next with a timeout, so
         * the test thread never blocks forever.
         */
        final BlockingQueue<JSONObject> heard = new LinkedBlockingQueue<>();

        Peer(String id, String name, String type) throws Exception {
            // Defaults to room301, the room of broadcast 301 that the tests open.
            this(id, name, type, "room301");
        }

        Peer(String id, String name, String type, String room) throws Exception {
            // The chat socket listens one port above Backend.PORT, so a Peer only reaches the
            // backend started by startServer.
            super(new URI("ws://127.0.0.1:" + (Backend.PORT + 1) + "/"));
            // Waits for the handshake so that the join below goes out on an open connection.
            connectBlocking();
            // The first frame is the join; the tests pass type "1" for viewers and type "2" with
            // the room name as id to join as its host.
            send(new JSONObject().put("ws_g_id", id).put("ws_g_name", name).put("ws_g_type", type)
                    .put("ws_g_level", "newbie02").put("ws_g_user_picture", "//x/u102.png")
                    .put("ws_g_room", room).toString());
        }

        @Override public void onOpen(ServerHandshake h) { }
        @Override public void onMessage(String m) {
            try {
                // Each frame must be JSON; anything else throws IllegalStateException on the
                // client thread and is not queued.
                heard.add(new JSONObject(m));
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        @Override public void onClose(int c, String r, boolean remote) { }
        @Override public void onError(Exception e) { }

        /** The next message of an action, skipping visitor lists and others. */
        JSONObject next(String action) throws Exception {
            // Each poll waits up to 10 seconds, and messages of other actions are discarded, so
            // they cannot be read later. The method returns null once 10 seconds pass with nothing
            // new.
            for (JSONObject m; (m = heard.poll(10, TimeUnit.SECONDS)) != null; )
                if (m.optString("ws_action").equals(action)) return m;
            return null;
        }

        void say(String text) {
            // Action 1 is a chat line. The text is spliced into the JSON after a space, matching
            // the leading space seen on the app's own sends, such as " hi from the button".
            send("{\"ws_g_action\":\"1\",\"ws_g_message\":\" " + text + "\",\"ws_g_tkn\":\"\"}");
        }
    }

    static String encoded(String id) {
        // Encrypts an id with the app's key and IV resources, giving the encoded form the chat
        // uses as viewer ids.
        return Encrypt.encrypt(id, RuntimeEnvironment.getApplication().getString(R.string.scrKyAes),
                RuntimeEnvironment.getApplication().getString(R.string.ivKyAes));
    }

    Drive home() {
        // Launches the app, waits for HomeS and records the drive for teardown.
        Drive drive = Drive.launch().run("HomeS", null, 60).fed();
        drives.add(drive);
        return drive;
    }

    /** Taps the on-air broadcast of the id on HomeS; StreamS comes up. */
    Drive openFromHome(String bcId) {
        Drive drive = home();
        AdapterView<?> list = (AdapterView<?>) drive.front.findViewById(R.id.homeS_listBc);
        // A click needs a view, so getView builds one for the matching row; if no row has the id,
        // nothing is tapped.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((ClassBc) list.getAdapter().getItem(i)).getId().equals(bcId))
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        return drive.run("StreamS", null, 10);
    }

    /** As a device does, the chat page finishes loading; then the chat connects. */
    /** Opens broadcast 301 and waits until the chat shows the own join. */
    Drive openAndJoin() {
        // The page load is fired first, because the chat connects only after the page reports it
        // has finished.
        Drive drive = pageLoads(openFromHome("301"));
        chatShows(drive, "tambahChatBadge");
        return drive;
    }

    static Drive pageLoads(Drive drive) {
        WebView chat = chat(drive);
        // Robolectric never finishes loading a page by itself, so the app's own WebViewClient is
        // called with the last loaded URL.
        shadowOf(chat).getWebViewClient().onPageFinished(chat, shadowOf(chat).getLastLoadedUrl());
        return drive;
    }

    static WebView chat(Drive drive) {
        return (WebView) drive.front.findViewById(R.id.streamS_chatView);
    }

    /** Waits until the chat page was last given a line containing the text. */
    static String chatShows(Drive drive, String text) {
        // Each chat line reaches the page as a newly loaded URL, so the last one holds the latest
        // line. This polls for up to 100 steps and returns that URL even if the text never came,
        // so the caller's assertion fails and shows it.
        for (int i = 0; i < 100 && !shadowOf(chat(drive)).getLastLoadedUrl().contains(text); i++)
            Drive.step();
        return shadowOf(chat(drive)).getLastLoadedUrl();
    }

    static IjkVideoView video(Drive drive) {
        return (IjkVideoView) drive.front.findViewById(R.id.streamS_vd);
    }

    @Test
    public void openFromHomeShowsTheHostAndPlays() throws Exception {
        Drive drive = openFromHome("301").idle(2);
        // The host name and gold count come from the backend's a4 reply for broadcast 301.
        assertEquals("Sari", ((TextView) drive.front.findViewById(R.id.streamS_tv_host)).getText().toString());
        assertEquals("1200", ((TextView) drive.front.findViewById(R.id.streamS_tv_gold)).getText().toString());
        assertTrue(video(drive).isPlaying());

        // the video type button opens the stream again
        drive.front.findViewById(R.id.streamS_btnVidType).performClick();
        // The button stops playback at once; playback only resumes after a step of idling.
        assertFalse(video(drive).isPlaying());
        drive.idle(1);
        assertTrue(video(drive).isPlaying());

        // landscape and back keep it playing
        Configuration land = new Configuration(drive.front.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The configuration changes are delivered straight to the activity without recreating it,
        // so the same video view is checked.
        drive.front.onConfigurationChanged(land);
        Configuration port = new Configuration(land);
        port.orientation = Configuration.ORIENTATION_PORTRAIT;
        drive.front.onConfigurationChanged(port);
        assertTrue(video(drive).isPlaying());

        // pause stops it, resume starts it again
        getInstrumentation().callActivityOnPause(drive.front);
        assertFalse(video(drive).isPlaying());
        getInstrumentation().callActivityOnResume(drive.front);
        drive.idle(1);
        assertTrue(video(drive).isPlaying());
        // the pause came before the chat connected: it connects once the page has loaded
        assertTrue(chatShows(pageLoads(drive), "tambahChatBadge").contains("Rina"));

        // a switch to the next host that the server refuses keeps this stream playing
        Method next = StreamS.class.getDeclaredMethod("startPrevNextHost", String.class, String.class);
        next.setAccessible(true);
        next.invoke(drive.front, "301", "next");
        Drive.awaitToast("Invalid Mode");
        assertTrue(video(drive).isPlaying());
    }

    @Test
    public void openFromHostFindOpensTheFavourite() {
        Drive drive = home();
        drive.front.findViewById(R.id.homeS_btnSH).performClick();
        drive.run("HostFindS", null, 5);
        AdapterView<?> favourites = (AdapterView<?>) drive.front.findViewById(R.id.hostFS_gv_fav);
        // The first favourite in the grid belongs to a different host from broadcast 301, which is
        // why the host name checked below differs.
        favourites.performItemClick(favourites.getAdapter().getView(0, null, favourites), 0, 0);
        drive.run("StreamS", null, 10);
        assertEquals("Maya", ((TextView) drive.front.findViewById(R.id.streamS_tv_host)).getText().toString());
    }

    @Test
    public void hostFindLeftWhileTheStreamLoadsOpensNothing() throws Exception {
        Drive drive = home();
        drive.front.findViewById(R.id.homeS_btnSH).performClick();
        Activity find = drive.run("HostFindS", null, 5).front;
        // The coins are cleared first, so a stored "500" can only come from the reply that arrives
        // after the tap.
        new SiarankuUser(find).setUsCN("");
        AdapterView<?> favourites = (AdapterView<?>) find.findViewById(R.id.hostFS_gv_fav);
        favourites.performItemClick(favourites.getAdapter().getView(0, null, favourites), 0, 0);
        // the loader is tapped while the stream loads, which leaves the screen
        assertTrue(find.findViewById(R.id.loader_root).performClick());
        // the reply comes (it stores the coins), and StreamS would follow 500 ms later
        for (int i = 0; i < 100 && !"500".equals(new SiarankuUser(find).getUsCN()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("500", new SiarankuUser(find).getUsCN());
        drive.idle(1);
        // After idling past the delayed start, no activity has been started because the screen was
        // left.
        assertNull(shadowOf(find.getApplication()).getNextStartedActivity());
    }

    @Test
    public void readsJoinsChatAndMentions() throws Exception {
        Drive drive = openAndJoin().idle(1);
        // the wait and the loader go once the chat connects
        assertEquals(View.GONE, drive.front.findViewById(R.id.homeS_wait_vd).getVisibility());
        assertEquals(View.GONE, drive.front.findViewById(R.id.loader_root).getVisibility());
        // the own join, with the badge and avatar of mode a6
        String join = chatShows(drive, "tambahChatBadge");
        // The join shows the badge and avatar paths taken from the backend's a6 reply for the
        // signed-in id.
        assertTrue(join, join.contains("Rina") && join.contains("/img/bdg/bdg_early.png") && join.contains("/img/a/1"));

        peer = new Peer(encoded("102"), "Budi", "1");
        assertTrue(chatShows(drive, "Budi").contains("has joined"));
        peer.say("hello <b>all</b>");
        // The markup typed by the peer arrives as escaped entities, not as tags.
        assertTrue(chatShows(drive, "hello").contains("hello &lt;b&gt;all&lt;/b&gt;"));

        // A host joins with the room name as its id and type "2".
        Peer host = new Peer("room301", "Sari", "2");
        host.say("@Rina welcome");
        String mention = chatShows(drive, "welcome");
        host.closeBlocking();
        // A host's line carries the borderChatHost class, and an @name naming the signed-in user
        // becomes a touser span around that name.
        assertTrue(mention, mention.contains("borderChatHost") && mention.contains("touser\">Rina"));

        // names with markup or an apostrophe join as plain text, a viewer's and the host's
        Peer ani = new Peer(encoded("105"), "Ani <b>O'Brien</b>", "1");
        // The wait is on the escaped apostrophe, since a raw apostrophe never reaches the page.
        String joined = chatShows(drive, "O&#39;Brien");
        ani.closeBlocking();
        assertTrue(joined, joined.contains("Ani &lt;b&gt;O&#39;Brien&lt;/b&gt;"));
        host = new Peer("room301", "Sari <i>live</i>", "2");
        joined = chatShows(drive, "&lt;i&gt;");
        host.closeBlocking();
        assertTrue(joined, joined.contains("borderJoinChat2") && joined.contains("Sari &lt;i&gt;live&lt;/i&gt;"));

        // an empty chat line shows as an empty message
        Method sendChat = StreamS.class.getDeclaredMethod("sendChat", String.class, String.class, String.class, String.class);
        sendChat.setAccessible(true);
        sendChat.invoke(drive.front, "10:00", "Budi", "", "1");
        // Even with no text, the line keeps the name and the " : " separator span.
        assertTrue(chatShows(drive, "pesanpenonton").contains("Budi</span><span class=\"pesanpenonton\"> : </span>"));
    }

    @Test
    public void sendsChatWithButtonAndKeyboardButNotEmpty() throws Exception {
        Drive drive = openAndJoin();
        peer = new Peer(encoded("102"), "Budi", "1");
        // Waiting for the join makes sure the server holds the peer in the room before anything is
        // sent, so peer.next can hear it.
        chatShows(drive, "Budi has joined");   // the server has put Budi in the room
        EditText text = (EditText) drive.front.findViewById(R.id.streamS_edChat);
        text.setText("   ");
        drive.front.findViewById(R.id.streamS_btnSend).performClick();
        // A whitespace-only line is not sent, and the field keeps its text.
        assertEquals("   ", text.getText().toString());   // not sent, so not cleared
        text.setText("hi from the button");
        drive.front.findViewById(R.id.streamS_btnSend).performClick();
        // The app prefixes a space to every message it sends, and the field is cleared after a
        // send.
        assertEquals(" hi from the button", peer.next("1").getString("ws_message"));
        assertEquals("", text.getText().toString());

        text.setText("hi from the keyboard");
        // The keyboard's send action takes the same path as the button.
        text.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals(" hi from the keyboard", peer.next("1").getString("ws_message"));

        // quotes and a backslash reach the room as typed
        text.setText("say \"hi\" to O'Brien \\o/");
        drive.front.findViewById(R.id.streamS_btnSend).performClick();
        // Quotes and the backslash survive JSON encoding to the room unchanged.
        assertEquals(" say \"hi\" to O'Brien \\o/", peer.next("1").getString("ws_message"));
    }

    @Test
    public void sendsAnEmoticonFromTheGrid() throws Exception {
        Drive drive = openAndJoin();
        drive.front.findViewById(R.id.streamS_btn_showEmo).performClick();
        AdapterView<?> grid = (AdapterView<?>) drive.front.findViewById(R.id.emo_grid);
        // The first cell of the emoticon grid is the smile image, which appears in the chat as an
        // image path.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertTrue(chatShows(drive, "em_smile.png").contains("/img/em/em_smile.png"));
    }

    @Test
    public void heartsRiseWhenSomeoneJoins() {
        Drive drive = openFromHome("301");
        ViewGroup menu = (ViewGroup) drive.front.findViewById(R.id.streamS_menu);
        // A one-element array lets the anonymous listener below increment the count.
        final int[] hearts = {0};
        menu.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override public void onChildViewAdded(View parent, View child) {
                // Hearts are counted by simple class name each time a BubbleView is added to the
                // menu.
                if (child.getClass().getSimpleName().equals("BubbleView")) hearts[0]++;
            }
            @Override public void onChildViewRemoved(View parent, View child) { }
        });
        drive.idle(3);
        // No hearts appear while the page is unloaded, because the chat is not yet connected and
        // no one has joined.
        assertEquals(0, hearts[0]);
        pageLoads(drive).idle(6);
        // Once the page loads and the chat connects, the own join makes hearts rise within 6 idle
        // steps.
        assertTrue(hearts[0] > 0);
    }

    @Test
    public void leavesWithTheExitButtonAndWithBackTwice() throws Exception {
        Drive drive = openAndJoin();
        peer = new Peer(encoded("102"), "Budi", "1");
        drive.front.findViewById(R.id.streamS_btnExit).performClick();
        assertTrue(drive.front.isFinishing());
        // The exit button finishes the activity with RESULT_OK and stops the video.
        assertEquals(Activity.RESULT_OK, shadowOf(drive.front).getResultCode());
        assertFalse(video(drive).isPlaying());
        // the chat connection closed: Budi is left alone in the visitor list
        JSONObject heard;
        // Polls until a visitor list has exactly one entry, the peer itself; a 10-second silence
        // leaves heard null, and the loop condition then throws.
        do heard = peer.heard.poll(10, TimeUnit.SECONDS);
        while (heard.optJSONObject("ws_pengunjung") == null || heard.getJSONObject("ws_pengunjung").length() != 1);

        drive.back();
        Drive again = openFromHome("301").idle(2);
        // The first back press does not finish the activity; only a second one does.
        again.front.onBackPressed();
        assertFalse(again.front.isFinishing());
        again.front.onBackPressed();
        assertTrue(again.front.isFinishing());
    }

    @Test
    public void aKickedViewerLeavesAndHomeSignsOut() throws Exception {
        Drive drive = openAndJoin();
        peer = new Peer("room301", "Sari", "2");
        // Action 3 from the room's host is a kick; each field carries a leading space, as in say,
        // and the target is the encoded id 101.
        peer.send(new JSONObject().put("ws_g_action", "3").put("ws_g_room", " room301")
                .put("ws_g_id", " " + encoded("101")).put("ws_g_type", " 1").put("ws_g_uname", " Rina").toString());
        // Waits up to 150 steps for the kicked screen to finish.
        for (int i = 0; i < 150 && !drive.front.isFinishing(); i++) Drive.step();
        // A kick finishes StreamS with result code 111 rather than RESULT_OK.
        assertEquals(111, shadowOf(drive.front).getResultCode());
        drive.back();
        Drive.awaitToast("Your id has been banned");
        // Back on HomeS, the ban toast appears and the stored token is cleared to the empty
        // string.
        assertEquals("", new SiarankuUser(RuntimeEnvironment.getApplication()).getUsTN());
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void chatMessagesParseByAction() {
        ClassChat chat = new ClassChat();
        chat.parseToChatItem("{\"ws_action\":\"0\",\"ws_time\":\"10:00\",\"ws_name\":\"Budi\",\"ws_type\":\"1\","
                + "\"ws_rid\":\"7\",\"ws_sid\":\"e102\",\"ws_message\":\"Budi has joined\"}");
        // For a join (action 0), the id is filled from ws_sid, so sid and id both read e102.
        assertEquals("0 Budi 1 7 e102 e102 Budi has joined", chat.getAction() + " " + chat.getName() + " "
                + chat.getTipe() + " " + chat.getRid() + " " + chat.getSid() + " " + chat.getId() + " " + chat.getPesan());
        chat.parseToChatItem("{\"ws_action\":\"1\",\"ws_name\":\"Sari\",\"ws_type\":\"2\",\"ws_message\":\" hi\",\"ws_hotseat\":\"0\"}");
        assertEquals("1 Sari 2  hi 0", chat.getAction() + " " + chat.getName() + " " + chat.getTipe() + " "
                + chat.getPesan() + " " + chat.getHotSeat());
        // For a gift (action 2), ws_id, the gift name, the quantity and the plain "coin" key are
        // read.
        chat.parseToChatItem("{\"ws_action\":\"2\",\"ws_id\":\"3\",\"ws_sid\":\"e101\",\"ws_name\":\"Rina\","
                + "\"ws_gift\":\"Cake\",\"ws_qty\":\"2\",\"coin\":\"400\"}");
        assertEquals("2 3 e101 Cake 2 400", chat.getAction() + " " + chat.getId() + " " + chat.getSid() + " "
                + chat.getGiftname() + " " + chat.getQty() + " " + chat.getCoin());
        chat.parseToChatItem("{\"ws_action\":\"4\"}");
        assertEquals("4", chat.getAction());
        // a kick, and anything unknown, reads as -1
        chat.parseToChatItem("{\"ws_action\":\"-1\",\"ws_name\":\"Rina\"}");
        assertEquals("-1 Rina", chat.getAction() + " " + chat.getName());
        // A message without ws_action also reads as action -1.
        chat.parseToChatItem("{\"ws_name\":\"X\"}");
        assertEquals("-1", chat.getAction());
    }

    @Test
    public void roomAndViewersParse() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ClassRoom room = new ClassRoom(app);
        room.parse(new JSONObject().put("er_id", "301").put("er_nme", "Sari").put("er_ws", "ws://h/")
                        .put("er_rtmp", "http://h/live/301.flv").put("er_gd", "1200").put("er_st_fol", "0"),
                new JSONObject().put("er_usrname", "Rina").put("er_usrcn", "500").put("er_usridec", "e101"), null);
        assertEquals("301 Sari ws://h/ http://h/live/301.flv 1200 Rina 500 e101", room.getId() + " " + room.getNme() + " "
                + room.getWs() + " " + room.getsRtmp() + " " + room.getGd() + " " + room.getUsrNme() + " "
                + room.getUsrCoin() + " " + room.getUsrIdEc());
        // the refresh changes only the state fields
        room.parse(new JSONObject().put("er_bnStt", "y").put("er_st_fol", "1").put("er_gd", "1300"));
        // The name is kept from the first parse; only the ban state, the follow flag and the gold
        // are replaced.
        assertEquals("Sari y 1 1300", room.getNme() + " " + room.getBnStt() + " " + room.getIsFLW() + " " + room.getGd());

        ClassViewer vwr = new ClassViewer(app);
        // parse fills the bot list from vw_ entries, and parsePayload fills the live viewers from
        // ws_pengunjung.
        vwr.parse(new JSONArray().put(new JSONObject().put("vw_nme", "Tono").put("vw_pc", "bot1.png")));
        vwr.parsePayload("{\"ws_pengunjung\":{\"1\":{\"ws_id\":\"e102\",\"ws_name\":\"Budi\",\"ws_type\":\"1\",\"ws_level\":\"newbie02\"},"
                + "\"2\":{\"ws_id\":\"e102\",\"ws_name\":\"Budi\",\"ws_type\":\"1\"},"
                + "\"3\":{\"ws_id\":\"room301\",\"ws_name\":\"Sari\",\"ws_type\":\"2\"},"
                + "\"4\":{\"ws_name\":\"Anon\",\"ws_type\":\"1\"}}}");
        vwr.mergeList();
        StringBuilder list = new StringBuilder();
        for (ClassViewer v : vwr.getListVws()) list.append(v.getId()).append(':').append(v.getName()).append(':').append(v.getLvl()).append(' ');
        // a duplicate and the host are left out; live viewers come before the bots
        assertEquals("e102:Budi:newbie02 -1:Anon:newbie -1:Tono:newbie ", list.toString());
        // btSz counts the single bot given to parse.
        assertEquals(1, vwr.btSz());
    }

    @Test
    public void chatTextIsEscapedForTheJavascriptUrl() throws Exception {
        Method escape = StreamS.class.getDeclaredMethod("escapeChatText", String.class);
        escape.setAccessible(true);
        // Angle brackets, both quote kinds, percent, backslash and ampersand all become HTML
        // entities, so the text cannot end the JavaScript string.
        assertEquals("&lt;b&gt; &#39;x&#39; &quot;50&#37; a&#92;b&quot; &amp;",
                escape.invoke(new StreamS(), "<b> 'x' \"50% a\\b\" &"));
        // A null input comes back as the text "null".
        assertEquals("null", escape.invoke(new StreamS(), (Object) null));
    }
}
