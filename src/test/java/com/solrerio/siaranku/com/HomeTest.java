/*
 * Drives the HomeS screen end to end under Robolectric against a local backend that is started
 * before each test and stopped after it. Helpers wait for the feed (banners built, then loader
 * gone), send touch sequences to the banner area, and build raw session requests so a test can act
 * as a second client on the same account. Tests that need a signed-in user call Drive.signIn
 * before the screen loads. Each test then presses buttons or the back key, idles the looper, and
 * checks the screen in front, toasts, view visibility, the stored session and the server's
 * replies.
 */
package com.solrerio.siaranku.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrerio.siaranku.com.activities.BroadcastS;
import com.solrerio.siaranku.com.activities.HomeS;
import com.solrerio.siaranku.com.caches.SiarankuConfiguration;
import com.solrerio.siaranku.com.caches.SiarankuUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Locale;

import server.Backend;
import server.Http;
import server.RoomTest;

/** HomeS's jobs: banners and news, promo, top rank, search, on-air list, buttons, exit, sign-out. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Replaced in every test; RoomTest.seed(backend) reads and edits the data this instance
     * serves.
     */
    private Backend backend;

    @Before
    public void startServer() {
        backend = Backend.start(Backend.PORT);
    }

    @After
    public void stopServer() {
        // Stopped after every test, so the next test's start can use the same fixed port.
        backend.stop();
    }

    /** Launches the app and waits for HomeS's feed: the banners are built from it (their timer starts). */
    private static Drive feed() {
        // Waits for HomeS to be in front, then for its banner row to get children; the wait is
        // capped at 50 steps and returns anyway, leaving the caller's asserts to fail.
        Drive drive = Drive.launch().run("HomeS", null, 60);
        ViewGroup banners = (ViewGroup) drive.front.findViewById(R.id.homeS_vp_banner);
        for (int i = 0; i < 50 && banners.getChildCount() == 0; i++) Drive.step();
        return drive;
    }

    /** The feed, once its loader has gone. */
    private static Drive home() {
        Drive drive = feed();
        // A second capped wait, for the loader overlay to leave VISIBLE; button tests start from
        // here.
        for (int i = 0; i < 50 && drive.front.findViewById(R.id.loader_root).getVisibility() == View.VISIBLE; i++)
            Drive.step();
        return drive;
    }

    private static void click(Drive drive, int id) {
        // performClick returns true only when a click listener ran, so a button without a handler
        // fails the test here.
        assertTrue(drive.front.findViewById(id).performClick());
    }

    /** The banner the user sees: the first one shown in the row. */
    private static int shownBanner(Drive drive) {
        ViewGroup banners = (ViewGroup) drive.front.findViewById(R.id.homeS_vp_banner);
        // Returns the index of the first visible child, or -1 when the row is empty or nothing in
        // it is shown.
        for (int i = 0; i < banners.getChildCount(); i++)
            if (banners.getChildAt(i).getVisibility() == View.VISIBLE) return i;
        return -1;
    }

    /** A finger on the banner from x1 to x2 (a tap when they are equal). */
    private static void touchBanner(Drive drive, float x1, float x2) {
        View banner = drive.front.findViewById(R.id.homeS_cont_banner);
        // All events share the down time t and land at y 50; the move and up events follow at 20,
        // 40 and 50 ms.
        long t = SystemClock.uptimeMillis();
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, 50, 0));
        if (x1 != x2) {
            // The swipe is split into two moves, the midpoint and then x2, so the banner sees a
            // drag rather than a jump.
            banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, 50, 0));
            banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x2, 50, 0));
        }
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x2, 50, 0));
        // a tap is confirmed after the double-tap timeout; no real time passes, so the timer keeps out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /**
     * Posts a raw request body and returns the reply as JSON, letting a test act beside the app on
     * the same account.
     */
    static JSONObject post(String body) throws Exception {
        return Http.post(body);
    }

    private static String session(String mode, String more) {
        SiarankuUser user = new SiarankuUser(RuntimeEnvironment.getApplication());
        // Request body for mode `mode` as user 101, using the stored configuration sid and user
        // token, so it needs a prior signIn; `more` is pasted in raw and must begin with a comma,
        // e.g. ",\"promo_id\":\"501\"".
        return "{\"mode\":\"" + mode + "\",\"sid\":\"" + new SiarankuConfiguration(RuntimeEnvironment.getApplication()).getSd()
                + "\",\"uid\":\"101\",\"token\":\"" + user.getUsTN() + "\"" + more + "}";
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void bannersMoveBySwipeAndByThemselves() throws Exception {
        Drive drive = feed();
        // The seed serves three banners, so the row builds three children, with the first one
        // shown.
        assertEquals(3, ((ViewGroup) drive.front.findViewById(R.id.homeS_vp_banner)).getChildCount());
        assertEquals(0, shownBanner(drive));
        touchBanner(drive, 400, 100);   // right to left: the one before, wrapping
        assertEquals(2, shownBanner(drive));
        touchBanner(drive, 100, 400);
        assertEquals(0, shownBanner(drive));
        // Steps until the shown banner changes; the assert then checks that the automatic move
        // goes forward, to 1, unlike the right-to-left swipe that went back.
        for (int i = 0; i < 50 && shownBanner(drive) == 0; i++) Drive.step();
        assertEquals(1, shownBanner(drive));   // the timer moves on after 2.2 s

        // a refresh that brings a fourth banner keeps the three built: swipes still show one
        JSONArray banners = RoomTest.seed(backend).getJSONArray("banners");
        // The copy goes through toString so the fourth banner is a separate object; only its id
        // changes.
        banners.put(new JSONObject(banners.getJSONObject(1).toString()).put("id", "4"));
        ((SwipeRefreshLayout.OnRefreshListener) drive.front).onRefresh();
        drive.idle(3);
        for (int i = 0; i < 3; i++) touchBanner(drive, 100, 400);
        // Still three children: the refresh did not rebuild the row from the longer list.
        assertEquals(3, ((ViewGroup) drive.front.findViewById(R.id.homeS_vp_banner)).getChildCount());
        assertTrue(shownBanner(drive) >= 0);
    }

    @Test
    public void withNoBannersATapOnTheirPlaceOpensNothing() throws Exception {
        RoomTest.seed(backend).put("banners", new JSONArray());
        // feed() waits for a child, and this row stays empty, so its 50-step wait would run out;
        // the launch goes through fed() instead.
        Drive drive = Drive.launch().run("HomeS", null, 60).fed();
        assertEquals(0, ((ViewGroup) drive.front.findViewById(R.id.homeS_vp_banner)).getChildCount());
        touchBanner(drive, 200, 200);
        // A tap on the empty banner area starts no activity.
        assertNull(shadowOf(drive.front.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aBannerWithNewsOpensItAndOneWithoutDoesNothing() {
        Drive drive = feed();
        touchBanner(drive, 100, 400);   // to banner 2: no news
        touchBanner(drive, 200, 200);
        assertNull(shadowOf(drive.front.getApplication()).getNextStartedActivity());

        touchBanner(drive, 400, 100);   // back to banner 1: news 401
        touchBanner(drive, 200, 200);
        // The detail screen is launched from the tap on banner 1, the one carrying news 401.
        drive.run("NewsDetailS", null, 2).idle(1);
        assertEquals("NewsDetailS", drive.front.getClass().getSimpleName());
        // the page has loaded, as the platform reports it
        WebView page = (WebView) drive.front.findViewById(R.id.newDetailS_webivew);
        // Before the page reports itself finished, the WebView has only the local asset page.
        assertEquals("file:///android_asset/detailBeritaView.html", shadowOf(page).getLastLoadedUrl());
        // Robolectric loads nothing, so the client's onPageFinished is called by hand; the title,
        // time and body are only filled after it.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertEquals("Welcome to Siaranku", text(drive.front.getWindow().getDecorView(), R.id.newDetailS_tv_title));
        assertEquals("2026-12-01 10:00", text(drive.front.getWindow().getDecorView(), R.id.newDetailS_tv_time));
        // The body reaches the page as a javascript: URL calling tambahChat with the HTML as a
        // quoted string, which is why the slash after < is escaped.
        assertEquals("javascript:tambahChat(\"<p>Watch live hosts, send gifts and make friends.<\\/p>\")",
                shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, drive.front.findViewById(R.id.newDetailS_main).getVisibility());
        assertEquals(View.GONE, drive.front.findViewById(R.id.loader_root).getVisibility());
    }

    @Test
    public void thePromoIsCreditedAndTheStripHides() {
        Drive.signIn(backend, "101", "Rina");
        Drive drive = home();
        View strip = drive.front.findViewById(R.id.homeS_lyout_promo);
        assertEquals(View.VISIBLE, strip.getVisibility());
        // The claim goes out with user 101's session; the reply's coins are shown in the toast and
        // the strip is hidden.
        click(drive, R.id.homeS_promBtn);
        drive.idle(2);
        assertEquals("You got 20 coins.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, strip.getVisibility());
        // the feed no longer offers it
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) drive.front).onRefresh();
        drive.idle(3);
        assertEquals(View.GONE, strip.getVisibility());
    }

    @Test
    public void aSecondClaimIsRefusedWithTheServersMessage() throws Exception {
        Drive.signIn(backend, "101", "Rina");
        Drive drive = home();
        // claimed meanwhile on another device with the same account
        assertEquals(1, post(session("a38", ",\"promo_id\":\"501\"")).getInt("arp_ress"));
        // The screen still shows the strip from its earlier feed, so this click sends a second
        // claim for the same promo.
        click(drive, R.id.homeS_promBtn);
        drive.idle(3);
        assertEquals("You have already claimed this promo.", ShadowToast.getTextOfLatestToast());
        // The refusal also takes the loader down, so the screen is not left behind the overlay.
        assertEquals(View.GONE, drive.front.findViewById(R.id.loader_root).getVisibility());
    }

    @Test
    public void topRankShowsHostsByMonthAndSpendersByPeriod() {
        Drive drive = home();
        // The top rank opens as the topR_root overlay inside HomeS, not as a new activity.
        click(drive, R.id.homeS_btnRK);
        drive.idle(2);
        assertEquals(View.VISIBLE, drive.front.findViewById(R.id.topR_root).getVisibility());
        // Tab labels are this month and the three before it, computed as in HomeModelsTest.
        LocalDate month = LocalDate.now().withDayOfMonth(1);
        int[] tabs = {R.id.topR_menu1, R.id.topR_menu2, R.id.topR_menu3, R.id.topR_menu4};
        for (int i = 0; i < 4; i++)
            assertEquals(month.minusMonths(i).getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH),
                    text(drive.front.getWindow().getDecorView(), tabs[i]));
        ListView ranks = (ListView) drive.front.findViewById(R.id.topR_lv_rank);
        // With a null convertView the adapter builds row 0 afresh, so it can be read without any
        // layout pass.
        View first = ranks.getAdapter().getView(0, null, ranks);
        assertEquals("Sari", text(first, R.id.drawerTopR_tv_nme));
        // Host rows show their amount with the "Income : " prefix.
        assertEquals("Income : 50", text(first, R.id.drawerTopR_tv_nSpend));
        assertEquals(View.VISIBLE, first.findViewById(R.id.drawerTopR_iv_pos).getVisibility());

        // topR_viewer switches the same four tabs to the spender periods and shows period 1's
        // list.
        click(drive, R.id.topR_viewer);
        String[] periods = {"Today", "Week", "Month", "All"};
        for (int i = 0; i < 4; i++)
            assertEquals(periods[i], text(drive.front.getWindow().getDecorView(), tabs[i]));
        assertEquals("Rina", text(ranks.getAdapter().getView(0, null, ranks), R.id.drawerTopR_tv_nme));
        click(drive, R.id.topR_menu4);
        // The "All" period, menu 4, holds three spenders, with a different one on top than in
        // period 1.
        assertEquals(3, ranks.getAdapter().getCount());
        assertEquals("Budi", text(ranks.getAdapter().getView(0, null, ranks), R.id.drawerTopR_tv_nme));

        // The home button closes the overlay.
        click(drive, R.id.homeS_btnHM);
        assertEquals(View.GONE, drive.front.findViewById(R.id.topR_root).getVisibility());
    }

    @Test
    public void searchShowsTheFavouriteAndScheduleGrids() {
        Drive drive = home();
        click(drive, R.id.homeS_btnSH);
        drive.run("HostFindS", null, 2);
        assertEquals("HostFindS", drive.front.getClass().getSimpleName());
        AdapterView<?> fav = (AdapterView<?>) drive.front.findViewById(R.id.hostFS_gv_fav);
        AdapterView<?> next = (AdapterView<?>) drive.front.findViewById(R.id.hostFS_gv_schedule);
        assertEquals(View.VISIBLE, fav.getVisibility());
        // The first items of the favourite and schedule grids are broadcasts 305 and 304 from the
        // seeded data.
        assertEquals("305", ((com.solrerio.siaranku.com.models.ClassBc) fav.getAdapter().getItem(0)).getId());
        assertEquals(View.VISIBLE, next.getVisibility());
        assertEquals("304", ((com.solrerio.siaranku.com.models.ClassBc) next.getAdapter().getItem(0)).getId());
    }

    @Test
    public void aPayPerViewBroadcastIsNotOpened() {
        Drive drive = home();
        ListView onAir = (ListView) drive.front.findViewById(R.id.homeS_listBc);
        // Row 2 is built fresh and clicked at position 2 with id 2; the toast comes at once, and
        // the idle afterwards confirms that no activity starts later.
        onAir.performItemClick(onAir.getAdapter().getView(2, null, onAir), 2, 2);
        assertEquals("this host is ppv", ShadowToast.getTextOfLatestToast());
        drive.idle(1);
        assertNull(shadowOf(drive.front.getApplication()).getNextStartedActivity());
    }

    @Test
    public void profileButtonOpensLoginWhenSignedOut() {
        Drive drive = home();
        // Signed out, the Profile button leads to LoginS; the next test signs in first and gets
        // ProfileS.
        click(drive, R.id.homeS_btnPF);
        drive.run("LoginS", null, 2);
        assertEquals("LoginS", drive.front.getClass().getSimpleName());
    }

    @Test
    public void profileButtonOpensProfileWhenSignedIn() {
        Drive.signIn(backend, "101", "Rina");
        Drive drive = home();
        click(drive, R.id.homeS_btnPF);
        drive.run("ProfileS", null, 2);
        assertEquals("ProfileS", drive.front.getClass().getSimpleName());
    }

    private static boolean granted(Drive drive, String... permissions) {
        // True only when every listed permission is granted; with none listed, it returns true.
        for (String p : permissions)
            if (ContextCompat.checkSelfPermission(drive.front, p) != PackageManager.PERMISSION_GRANTED) return false;
        return true;
    }

    @Test
    public void goLiveAsksFourPermissionsThenOpensLoginWhenSignedOut() {
        Drive drive = home();
        // The four permissions end up granted before the sign-in check sends the user to LoginS
        // with the session toast.
        click(drive, R.id.homeS_btnGL);
        drive.run("LoginS", null, 3);
        assertEquals("LoginS", drive.front.getClass().getSimpleName());
        assertEquals("Session has ended. PLease login again.", ShadowToast.getTextOfLatestToast());
        assertTrue(granted(drive, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION));
    }

    @Test
    public void goLiveOpensTheBroadcastScreenWhenSignedIn() {
        Drive.signIn(backend, "101", "Rina");
        Drive drive = home();
        // granted before: no prompt; the broadcast screen itself has its own issue
        shadowOf(drive.front.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        click(drive, R.id.homeS_btnGL);
        // Only the started intent is read; BroadcastS itself is never brought up.
        assertEquals(BroadcastS.class.getName(),
                shadowOf(drive.front.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backAsksBeforeClosing() {
        Drive drive = home();
        View dialog = drive.front.findViewById(R.id.errDialog_root);
        // The first back press shows the confirm dialog instead of finishing.
        drive.front.onBackPressed();
        assertEquals(View.VISIBLE, dialog.getVisibility());
        assertEquals("Anda akan keluar dari siaranku.", text(dialog, R.id.errDialog_tv_msg));
        // "No" hides the dialog and leaves HomeS running; a second back press and "yes" finishes
        // it.
        click(drive, R.id.errDialog_btn_no);
        assertEquals(View.GONE, dialog.getVisibility());
        assertFalse(drive.front.isFinishing());
        drive.front.onBackPressed();
        click(drive, R.id.errDialog_btn_yes);
        assertTrue(drive.front.isFinishing());
    }

    @Test
    public void signOutFromProfileEndsTheSessionOnTheServer() throws Exception {
        Drive.signIn(backend, "101", "Rina");
        Drive drive = home();
        // Built before the sign-out, so it carries the token of the session being ended; posting
        // it afterwards must get arp_ec -1.
        String ended = session("a2", "");
        click(drive, R.id.homeS_btnPF);
        drive.run("ProfileS", null, 2);
        drive.front.setResult(HomeS.LOGOUT);   // as SettingS's sign-out hands it up
        // Finishing ProfileS hands the result code back to HomeS, which started it.
        drive.front.finish();
        drive.run("LoginS", null, 2);
        // On LOGOUT, HomeS stays in front even after waiting for LoginS, unlike RELOG below, and
        // clears the stored session.
        assertEquals("HomeS", drive.front.getClass().getSimpleName());
        drive.idle(2);
        assertEquals("You have signed out.", ShadowToast.getTextOfLatestToast());
        assertEquals("", new SiarankuUser(RuntimeEnvironment.getApplication()).getUsST());
        assertEquals(-1, post(ended).getInt("arp_ec"));
    }

    @Test
    public void relogFromProfileClearsTheSessionAndOpensLogin() {
        Drive.signIn(backend, "101", "Rina");
        Drive drive = home();
        click(drive, R.id.homeS_btnPF);
        drive.run("ProfileS", null, 2);
        drive.front.setResult(HomeS.RELOG);   // as ChangePass's ended session hands it up
        drive.front.finish();
        drive.run("LoginS", null, 2);
        // On RELOG the stored session is cleared too, but LoginS comes to the front.
        assertEquals("LoginS", drive.front.getClass().getSimpleName());
        assertEquals("", new SiarankuUser(RuntimeEnvironment.getApplication()).getUsST());
    }

    @Test
    public void anEndedSessionOpensLogin() throws Exception {
        Drive.signIn(backend, "101", "Rina");
        // The session is ended on the server before HomeS starts, so its feed load meets an ended
        // session.
        assertEquals(1, post(session("a36", "")).getInt("arp_ress"));
        Drive drive = home();
        // HomeS moves on to LoginS by itself and empties the stored session.
        drive.run("LoginS", null, 3);
        assertEquals("LoginS", drive.front.getClass().getSimpleName());
        assertEquals("", new SiarankuUser(RuntimeEnvironment.getApplication()).getUsST());
    }
}
