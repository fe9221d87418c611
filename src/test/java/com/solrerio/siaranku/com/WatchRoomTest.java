/*
 * Robolectric tests of watching broadcast 301 in StreamS, against a Backend whose seed JSON, read
 * and changed through RoomTest.seed, is the server's state. Before each test the server starts and
 * user 101, Rina, is signed in. open() goes from HomeS into the stream, and peer() adds chat
 * clients whose received messages heard() reads. The helpers view, text, click, tap and await act
 * on the front activity, polling with Drive.step where replies arrive later. After each test the
 * activity, the peers and the server are closed in that order. The last test checks model parsing
 * and viewer sorting without any screen.
 */
package com.solrerio.siaranku.com;

import static com.solrerio.siaranku.com.WatchTest.chatShows;
import static com.solrerio.siaranku.com.WatchTest.encoded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.solrerio.siaranku.com.activities.StreamS;
import com.solrerio.siaranku.com.models.ClassBc;
import com.solrerio.siaranku.com.models.ClassGift;
import com.solrerio.siaranku.com.models.ClassRq;
import com.solrerio.siaranku.com.models.ClassSpender;
import com.solrerio.siaranku.com.models.ClassViewer;
import com.solrerio.siaranku.com.models.ClassVipListener;
import com.solrerio.siaranku.com.models.Sorter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import server.Backend;
import server.RoomTest;

/** Watching a stream, the rest: gifts, coins, profiles, friends, VIP seats, requests, spenders, share, refresh. */
@RunWith(RobolectricTestRunner.class)
public class WatchRoomTest {

    private Backend backend;
    /**
     * Every peer made through peer() is kept here so that stopServer closes all of them, even when
     * a test fails midway.
     */
    private final List<WatchTest.Peer> peers = new ArrayList<>();
    /**
     * Null in tests that never call open(), which is why stopServer checks it before calling
     * destroy.
     */
    private Drive drive;

    @Before
    public void startServer() {
        backend = Backend.start(Backend.PORT);
        // Runs before each test body, so tests that edit the seed before open() still act as Rina.
        Drive.signIn(backend, "101", "Rina");
    }

    @After
    public void stopServer() throws Exception {
        if (drive != null) drive.destroy();
        for (WatchTest.Peer p : peers) p.closeBlocking();
        backend.stop();
    }

    /** From the home screen into broadcast 301, until the chat shows the own join. */
    void open() {
        // fed() is needed so the broadcast list is filled before it is searched for 301.
        drive = Drive.launch().run("HomeS", null, 60).fed();
        AdapterView<?> list = (AdapterView<?>) drive.front.findViewById(R.id.homeS_listBc);
        // Clicks the row whose ClassBc id is 301, passing its position as both position and id. If
        // 301 is missing, nothing is clicked and the following run into StreamS is what fails.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((ClassBc) list.getAdapter().getItem(i)).getId().equals("301"))
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        // Waits for the page to load, then until the chat shows tambahChatBadge.
        chatShows(WatchTest.pageLoads(drive.run("StreamS", null, 10)), "tambahChatBadge");
    }

    WatchTest.Peer peer(String id, String name) throws Exception {
        // The id goes through WatchTest.encoded before the peer connects. Waiting for the join
        // line in the app's chat ensures the peer is in the room before the test continues.
        WatchTest.Peer p = new WatchTest.Peer(encoded(id), name, "1");
        peers.add(p);
        chatShows(drive, name + " has joined");
        return p;
    }

    JSONObject seed() {
        return RoomTest.seed(backend);
    }

    /** The seed entry of the list with the id. */
    JSONObject item(String list, String id) throws Exception {
        // Reads the live seed on every call, so put() on a returned entry changes what the server
        // answers next. The tests rely on this before open() and before refreshTick.
        JSONArray items = seed().getJSONArray(list);
        for (int i = 0; i < items.length(); i++)
            if (items.getJSONObject(i).getString("id").equals(id)) return items.getJSONObject(i);
        // Failing here keeps a wrong seed id from turning into a NullPointerException further on.
        throw new AssertionError(id + " not in " + list);
    }

    /** The next message of the action the peer hears, while the app runs on. */
    static JSONObject heard(WatchTest.Peer peer, String action) {
        // Up to 100 rounds, each draining everything the peer has queued and then stepping the app
        // once. Messages of other actions are dropped, so a later heard() for a different action
        // cannot find them.
        for (int i = 0; i < 100; i++) {
            for (JSONObject m; (m = peer.heard.poll()) != null; )
                if (m.optString("ws_action").equals(action)) return m;
            Drive.step();
        }
        throw new AssertionError("no action " + action);
    }

    View view(int id) {
        return drive.front.findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    void click(int id) {
        view(id).performClick();
    }

    /** Taps the item of the list whose text (as the test reads it) equals the given one, once it is in the list. */
    void tap(int listId, String name) {
        AdapterView<?> list = (AdapterView<?>) view(listId);
        // Retries up to 100 times, with a Drive.step between tries, because the list may still be
        // loading. Any item that is neither a ClassViewer nor a ClassGift is cast to ClassRq, so
        // other item types throw.
        for (int tries = 0; tries < 100; tries++, Drive.step())
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                String s = item instanceof ClassViewer ? ((ClassViewer) item).getName()
                        : item instanceof ClassGift ? ((ClassGift) item).getName() : ((ClassRq) item).getReq();
                if (s.equals(name)) {
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                    return;
                }
            }
        throw new AssertionError(name + " not in the list");
    }

    /** Lets time pass until the view shows the text. */
    void await(int id, String expected) {
        // Polls at most 100 steps before asserting, so a timeout reports the last text shown.
        for (int i = 0; i < 100 && !text(id).equals(expected); i++) Drive.step();
        assertEquals(expected, text(id));
    }

    /** Runs what StreamS's refresh timer runs every 60 s (mode a14), and lets the reply arrive. */
    void refreshTick() throws Exception {
        // Anonymous classes of StreamS are named StreamS$1, StreamS$2 and so on. The loop walks
        // these numbers until it finds the TimerTask declared in initTimerRefresh; if there is
        // none, Class.forName throws ClassNotFoundException and the test ends.
        for (int i = 1; ; i++) {
            Class<?> c = Class.forName(StreamS.class.getName() + "$" + i, false, StreamS.class.getClassLoader());
            if (TimerTask.class.isAssignableFrom(c) && c.getEnclosingMethod() != null
                    && c.getEnclosingMethod().getName().equals("initTimerRefresh")) {
                // The anonymous class has a single constructor, which takes the enclosing StreamS,
                // so drive.front is passed. setAccessible is needed because the constructor is not
                // public to this package.
                Constructor<?> k = c.getDeclaredConstructors()[0];
                k.setAccessible(true);
                ((TimerTask) k.newInstance(drive.front)).run();
                drive.idle(2);
                return;
            }
        }
    }

    @Test
    public void sendsAGiftThatTheRoomSees() throws Exception {
        // With 1100 coins Rina can pay for one Castle at 1000 but not two, and 100 are left after
        // the single send.
        item("users", "101").put("coin", 1100);
        open();
        WatchTest.Peer budi = peer("102", "Budi");
        click(R.id.streamS_btnShowGift);
        // Sending with no gift picked only toasts.
        click(R.id.gift_tv_send);
        assertEquals("Silahkan memilih gift", ShadowToast.getTextOfLatestToast());
        tap(R.id.gift_gridview, "Castle");
        ((Spinner) view(R.id.gift_spinner_nGift)).setSelection(1);   // 2 x 1000
        click(R.id.gift_tv_send);
        assertEquals("Koin tidak cukup", ShadowToast.getTextOfLatestToast());
        ((Spinner) view(R.id.gift_spinner_nGift)).setSelection(0);
        click(R.id.gift_tv_send);

        JSONObject heard = heard(budi, "2");
        // The peer hears action 2 with the gift name, quantity 1 and Rina's remaining 100 coins.
        assertEquals("Castle 1 100", heard.getString("ws_gift") + " " + heard.getString("ws_qty") + " " + heard.getString("coin"));
        await(R.id.gift_tv_cn, "100");
        assertTrue(chatShows(drive, "memberikan Castle").contains("Rina memberikan Castle"));
        assertEquals(View.VISIBLE, view(R.id.streamS_popup_img).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.giftPop_row1).getVisibility());
        // Host 201 starts at 1200 gold (the gold shown in
        // liveRefreshUpdatesTheRoomAndLeavesABannedHost), and the 1000-coin gift raises it to
        // 2200.
        assertEquals(2200, item("hosts", "201").getInt("gold"));

        // Budi's gift shows here; it is small, and the own coins stay
        budi.send("{\"ws_g_action\":\"2\",\"ws_g_message\":\"1\",\"ws_g_qty\":\"3\",\"ws_g_tkn\":\"\"}");
        assertTrue(chatShows(drive, "Budi memberikan").contains("Budi memberikan Rose"));
        assertEquals("100", text(R.id.gift_tv_cn));
        // Budi's coins are checked in the seed, while the app's own coin display stays at 100.
        assertEquals(25, item("users", "102").getInt("coin"));

        // Budi sends it again as its popup's 3 s run out: here it comes right after the slide-out
        // starts, and the popup stays, with combo 2
        Thread.sleep(3300);
        // The pause is a real Thread.sleep, 300 ms past the popup's 3 s. Clearing the queue first
        // makes next("2") wait for the fresh gift rather than the earlier one.
        budi.heard.clear();
        budi.send("{\"ws_g_action\":\"2\",\"ws_g_message\":\"1\",\"ws_g_qty\":\"3\",\"ws_g_tkn\":\"\"}");
        budi.next("2");
        // Another 300 ms and one idle let the app handle the repeat before the popup row is read.
        Thread.sleep(300);
        drive.idle(1);
        // Row 2 shows Budi with combo 2, so the repeat counted into the popup that was already
        // showing.
        assertEquals("Budi 2", text(R.id.giftPop_row2_textName) + " " + text(R.id.giftPop_row2_combo));
        assertEquals(View.VISIBLE, view(R.id.giftPop_row2).getVisibility());
    }

    @Test
    public void buyCoinsLeavesForTheCoinShop() {
        open();
        click(R.id.streamS_btnShowGift);
        click(R.id.gift_lyout_buyC);
        // Buying coins asks for confirmation through the error dialog. Confirming sets result code
        // 101 on StreamS, after which Drive reaches BuyCoinS.
        assertEquals("You will be moved to purchase.", text(R.id.errDialog_tv_msg));
        click(R.id.errDialog_btn_yes);
        assertEquals(101, shadowOf(drive.front).getResultCode());
        drive.run("BuyCoinS", null, 10);
        assertEquals("BuyCoinS", drive.front.getClass().getSimpleName());
    }

    @Test
    public void hostProfileFollowsAndUnfollows() throws Exception {
        open();
        assertEquals(View.GONE, view(R.id.streamS_iv_plus).getVisibility());   // Rina follows Sari
        click(R.id.streamS_btn_followH);
        await(R.id.follH_tv_name, "Sari");
        // Sari's profile offers Unfollow because Rina follows her, and shows 1 fan and 1200 gold.
        assertEquals("Unfollow 1 1200", text(R.id.follH_btn_foll) + " " + text(R.id.follH_tv_nFans) + " " + text(R.id.follH_tv_nGold));
        click(R.id.follH_btn_foll);
        // Waits until the plus icon shows, the sign that the unfollow went through. The profile
        // panel is closed by then, and the seed no longer holds a follow of host 201.
        for (int i = 0; i < 50 && view(R.id.streamS_iv_plus).getVisibility() != View.VISIBLE; i++) Drive.step();
        assertEquals(View.GONE, view(R.id.follH_root).getVisibility());
        assertFalse(seed().getJSONArray("follows").toString().contains("\"host\":\"201\""));

        click(R.id.streamS_btn_followH);
        // The reopened profile offers + Follow with 0 fans. Following again hides the plus icon
        // and adds the follow of user 101 to host 201 back to the seed.
        await(R.id.follH_btn_foll, "+ Follow");
        assertEquals("0", text(R.id.follH_tv_nFans));
        click(R.id.follH_btn_foll);
        for (int i = 0; i < 50 && view(R.id.streamS_iv_plus).getVisibility() != View.GONE; i++) Drive.step();
        assertEquals(View.GONE, view(R.id.streamS_iv_plus).getVisibility());
        assertTrue(seed().getJSONArray("follows").toString().contains("{\"user\":\"101\",\"host\":\"201\"}"));
    }

    @Test
    public void viewerProfilesAddAndRemoveFriends() throws Exception {
        open();
        peer("102", "Budi");
        tap(R.id.streamS_lv_visitor, "Budi");
        await(R.id.follH_tv_name, "Budi");
        // Budi is already Rina's friend in the seed, so his profile offers Unfriend. Clicking it
        // empties the friends array.
        assertEquals("Unfriend 250", text(R.id.follH_btn_foll) + " " + text(R.id.follH_tv_nGold));
        click(R.id.follH_btn_foll);
        for (int i = 0; i < 50 && seed().getJSONArray("friends").length() > 0; i++) Drive.step();
        assertEquals(0, seed().getJSONArray("friends").length());

        peer("105", "Lina");
        tap(R.id.streamS_lv_visitor, "Lina");
        await(R.id.follH_tv_name, "Lina");
        assertEquals("+ AddFriend", text(R.id.follH_btn_foll));
        click(R.id.follH_btn_foll);
        // requests is the live seed array, so its length grows in place when the app's request
        // arrives. It starts with 2 entries, which is why the new one is at index 2.
        JSONArray requests = seed().getJSONArray("friend_requests");
        for (int i = 0; i < 50 && requests.length() == 2; i++) Drive.step();
        assertEquals("{\"from\":\"101\",\"to\":\"105\"}", requests.getJSONObject(2).toString());

        // a bot: no request
        tap(R.id.streamS_lv_visitor, "Tono");
        // Tono is a bot: the same success toast appears, but after a step the array still holds 3
        // entries.
        click(R.id.follH_btn_foll);
        assertEquals("Berhasil, menunggu konfirmasi.", ShadowToast.getTextOfLatestToast());
        Drive.step();
        assertEquals(3, requests.length());
    }

    @Test
    public void vipSeatsAreBoughtTakenOverAndRefreshed() throws Exception {
        open();
        WatchTest.Peer tono = peer("104", "Tono");
        click(R.id.streamS_btn_vpl);
        // Seat 2 starts with Budi and seat 1 is free. A free seat offers BELI VIP at 100, and a
        // taken seat offers AMBIL VIP at 150.
        assertEquals("Budi", text(R.id.vpl_tv_pos2));
        click(R.id.vpl_btn_pos1);
        await(R.id.vplEv_btn_take, "BELI VIP");
        assertEquals("100", text(R.id.vplEv_tv_price));
        click(R.id.vplEv_btn_take);
        // After the purchase, seat 1 reads Rina, Tono hears action 1 with seat 1 and price 100,
        // the chat line appears, and the coins show 400.
        Drive.awaitToast("TAKE HOT SEAT SUCCESS");
        assertEquals("Rina", text(R.id.vpl_tv_pos1));
        JSONObject hot = heard(tono, "1");
        assertEquals("1 100", hot.getString("ws_hotseat") + " " + hot.getString("ws_message"));
        assertTrue(chatShows(drive, "menempati").contains("RINA menempati VIP Listener dengan 100 koin"));
        await(R.id.gift_tv_cn, "400");

        click(R.id.vpl_btn_pos2);
        await(R.id.vplEv_btn_take, "AMBIL VIP");
        assertEquals("150", text(R.id.vplEv_tv_price));
        click(R.id.vplEv_btn_take);
        // Taking seat 2 from Budi at 150 leaves 400 − 150 = 250 coins.
        await(R.id.gift_tv_cn, "250");
        assertEquals("Rina", text(R.id.vpl_tv_pos2));

        // Tono takes seat 3 on his phone: his hot-seat line refreshes the seats here
        HomeTest.post("{\"mode\":\"a10\",\"token\":\"" + backend.issueToken("104") + "\",\"bc_id\":\"301\",\"pos\":\"3\"}");
        tono.send("{\"ws_g_tkn\":\"\",\"ws_g_action\":\"1\",\"ws_hotseat\":\"1\",\"ws_g_message\":\"100\"}");
        await(R.id.vpl_tv_pos3, "Tono");
    }

    @Test
    public void songRequestsAreSentToppedUpAndListedEverywhere() throws Exception {
        open();
        WatchTest.Peer budi = peer("102", "Budi");
        click(R.id.streamS_btn_req);
        ((EditText) view(R.id.req_edReq)).setText("Kopi Dangdut");
        click(R.id.req_btnSendReq);
        // Budi hears the request as action 4. The list then holds two entries, with the new
        // request second, and the coin display shows 480.
        assertEquals("4", heard(budi, "4").getString("ws_action"));
        AdapterView<?> list = (AdapterView<?>) view(R.id.req_lv_req);
        for (int i = 0; i < 50 && list.getAdapter().getCount() < 2; i++) Drive.step();
        assertEquals("Kopi Dangdut", ((ClassRq) list.getAdapter().getItem(1)).getReq());
        assertEquals("480", text(R.id.gift_tv_cn));

        tap(R.id.req_lv_req, "Kopi Dangdut");
        heard(budi, "4");
        // Tapping the own request tops it up. Budi hears action 4 again, and the list reorders
        // until Kopi Dangdut is first with 30 coins.
        for (int i = 0; i < 50 && !((ClassRq) list.getAdapter().getItem(0)).getReq().equals("Kopi Dangdut"); i++) Drive.step();
        assertEquals("30", ((ClassRq) list.getAdapter().getItem(0)).getCn());

        // Budi's request on his phone comes in through action 4
        HomeTest.post("{\"mode\":\"a12\",\"token\":\"" + backend.issueToken("102") + "\",\"bc_id\":\"301\",\"request\":\"Sayang\"}");
        budi.send("{\"ws_g_action\":\"4\",\"ws_g_tkn\":\"\"}");
        for (int i = 0; i < 50 && list.getAdapter().getCount() < 3; i++) Drive.step();
        assertEquals("Sayang", ((ClassRq) list.getAdapter().getItem(2)).getReq());

        // a title in quotes is sent as typed
        ((EditText) view(R.id.req_edReq)).setText("Lagu \"Bunda\"");
        click(R.id.req_btnSendReq);
        // The quotes survive the round trip: the fourth entry reads exactly as typed.
        for (int i = 0; i < 50 && list.getAdapter().getCount() < 4; i++) Drive.step();
        assertEquals("Lagu \"Bunda\"", ((ClassRq) list.getAdapter().getItem(3)).getReq());
    }

    @Test
    public void topSpendersByDayWeekMonthAndAll() throws Exception {
        JSONArray spends = seed().getJSONArray("spends");
        // Budi spent 30 three days ago and Tono 500 four hundred days ago. With Rina's 50, the day
        // list holds only Rina, the week list adds Budi, and the all-time list puts Tono first,
        // highest amount first.
        spends.put(new JSONObject().put("user", "102").put("host", "201").put("coin", 30).put("gold", 30).put("days_ago", 3));
        spends.put(new JSONObject().put("user", "104").put("host", "201").put("coin", 500).put("gold", 500).put("days_ago", 400));
        open();
        click(R.id.streamS_btn_spd);
        assertEquals(View.VISIBLE, view(R.id.spender_root).getVisibility());
        assertEquals("Rina:50 ", spenders());
        click(R.id.spender_btnWeek);
        assertEquals("Rina:50 Budi:30 ", spenders());
        click(R.id.spender_btnMonth);
        // Only the start of the month list is checked.
        assertTrue(spenders().startsWith("Rina:50 "));
        click(R.id.spender_btnAll);
        assertEquals("Tono:500 Rina:50 Budi:30 ", spenders());
        click(R.id.spender_btnDay);
        assertEquals("Rina:50 ", spenders());
    }

    /**
     * Each name:amount pair is followed by a space, so an empty list gives the empty string.
     */
    String spenders() {
        AdapterView<?> list = (AdapterView<?>) view(R.id.spender_lv);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ClassSpender spd = (ClassSpender) list.getAdapter().getItem(i);
            s.append(spd.getNme()).append(':').append(spd.getnSpend()).append(' ');
        }
        return s.toString();
    }

    @Test
    public void sharesToFacebookTwitterAndTheChooser() {
        open();
        click(R.id.streamS_btn_share);
        assertEquals(View.VISIBLE, view(R.id.share_stream_root).getVisibility());
        click(R.id.share_stream_more_opt);
        // The more-options button starts a chooser whose EXTRA_INTENT carries the text with the
        // host's name and the broadcast title.
        Intent chooser = shadowOf(drive.front).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Watch Sari live on Siaranku: Singing your requests tonight", share.getStringExtra(Intent.EXTRA_TEXT));

        click(R.id.share_stream_tw);
        // The Twitter button also goes through a chooser; its inner intent adds the host's image
        // as EXTRA_STREAM.
        share = shadowOf(drive.front).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Watch Sari live on Siaranku: Singing your requests tonight", share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/img/bc/h201.png"));

        // a normal permission, granted at install on a device
        shadowOf(drive.front.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        click(R.id.share_stream_fb);
        Intent facebook = shadowOf(drive.front).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
    }

    @Test
    public void liveRefreshUpdatesTheRoomAndLeavesABannedHost() throws Exception {
        open();
        assertEquals("1200", text(R.id.streamS_tv_gold));
        // the seed's bots and Rina herself, once the chat server's visitor list (sent after the join line) is in
        int viewers = item("broadcasts", "301").getJSONArray("bots").length() + 1;
        await(R.id.streamS_tv_nBot, String.valueOf(viewers));
        // Seed changes made after open() reach the screen only through the refresh: gold 1500, one
        // more bot, and a 70-coin spend by Budi today that puts him above Rina's 50.
        item("hosts", "201").put("gold", 1500);
        item("broadcasts", "301").getJSONArray("bots").put(new JSONObject().put("name", "Dodi").put("pic", "bot3.png"));
        seed().getJSONArray("spends").put(new JSONObject().put("user", "102").put("host", "201").put("coin", 70).put("gold", 70).put("days_ago", 0));
        refreshTick();
        assertEquals("1500", text(R.id.streamS_tv_gold));
        assertEquals(String.valueOf(viewers + 1), text(R.id.streamS_tv_nBot));
        click(R.id.streamS_btn_spd);
        assertEquals("Budi:70 Rina:50 ", spenders());

        // With the host banned, the next refresh toasts and finishes StreamS.
        item("hosts", "201").put("banned", true);
        refreshTick();
        assertEquals("Host telah di banned.", ShadowToast.getTextOfLatestToast());
        assertTrue(drive.front.isFinishing());
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void giftsSeatsRequestsAndSpendersParseAndViewersSortByLevel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ClassGift gft = new ClassGift(app);
        // The trailing 7 is not an object and adds no gift, so only one gift is listed.
        gft.parse(new JSONArray("[{\"gft_id\":\"5\",\"gft_nme\":\"Castle\",\"gft_cn\":\"1000\"}, 7]"));
        ClassGift g = gft.getListGifts().get(0);
        assertEquals("1 5 Castle 1000", gft.getListGifts().size() + " " + g.getId() + " " + g.getName() + " " + g.getCoin());
        ClassVipListener vpl = new ClassVipListener(app);
        vpl.parse(new JSONArray("[{\"vp_pos\":\"2\",\"vp_id\":\"e102\",\"vp_nme\":\"Budi\",\"vp_pc\":\"u.png\",\"vp_rk\":\"Level 2\"}]"));
        ClassVipListener v = vpl.getListBVips().get(0);
        assertEquals("2 e102 Budi u.png Level 2", v.getPos() + " " + v.getId() + " " + v.getNme() + " " + v.getPc() + " " + v.getRnk());
        ClassRq rq = new ClassRq(app);
        rq.parse(new JSONArray("[{\"rq_id\":\"1\",\"rq_rq\":\"Bunda\",\"rq_sdr\":\"Budi\",\"rq_cn\":\"20\",\"rq_stt\":\"2\"}]"));
        ClassRq r = rq.getListReqs().get(0);
        assertEquals("1 Bunda Budi 20 2", r.getTid() + " " + r.getReq() + " " + r.getSender() + " " + r.getCn() + " " + r.getStt());

        ClassSpender spd = new ClassSpender(app);
        String rina = "{\"spd_id\":\"101\",\"spd_nme\":\"Rina\",\"spd_pc\":\"u.png\",\"spd_spend\":\"50\"}";
        // spd_f1 to spd_f4 fill the day, week, month and all-time lists in that order, giving
        // sizes 1, 0, 0 and 2.
        spd.parse(new JSONObject("{\"spd_f1\":[" + rina + "],\"spd_f2\":[],\"spd_f3\":[],\"spd_f4\":[" + rina + "," + rina + "]}"));
        assertEquals("1 0 0 2 Rina 50", spd.getListSpenderD().size() + " " + spd.getListSpenderW().size() + " "
                + spd.getListSpenderM().size() + " " + spd.getListSpenderA().size() + " "
                + spd.getListSpenderD().get(0).getNme() + " " + spd.getListSpenderD().get(0).getnSpend());
        spd.parse(new JSONObject("{\"spd_f1\":[" + rina + "]}"));   // a period missing: none at all
        assertEquals(0, spd.getListSpenderD().size());

        ClassViewer vwr = new ClassViewer(app);
        // An empty array first, then the four visitors from the payload; after mergeList, Sorter
        // orders these level strings as B, D, C, A.
        vwr.parse(new JSONArray());
        vwr.parsePayload("{\"ws_pengunjung\":{\"1\":{\"ws_id\":\"a\",\"ws_name\":\"A\",\"ws_type\":\"1\",\"ws_level\":\"newbie02\"},"
                + "\"2\":{\"ws_id\":\"b\",\"ws_name\":\"B\",\"ws_type\":\"1\",\"ws_level\":\"fans\"},"
                + "\"3\":{\"ws_id\":\"c\",\"ws_name\":\"C\",\"ws_type\":\"1\",\"ws_level\":\"newbie07\"},"
                + "\"4\":{\"ws_id\":\"d\",\"ws_name\":\"D\",\"ws_type\":\"1\",\"ws_level\":\"x15\"}}}");
        vwr.mergeList();
        new Sorter().bubleSort(vwr.getListVws());
        StringBuilder order = new StringBuilder();
        for (ClassViewer x : vwr.getListVws()) order.append(x.getName());
        assertEquals("BDCA", order.toString());
    }
}
