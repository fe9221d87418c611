/*
 * Robolectric tests of the app's start, from SplashScreen to HomeS. Each test except the
 * server-down one starts a Backend on Backend.PORT, and the @After hook stops it again. The Drive
 * helper launches the splash and steps it toward HomeS. The tests check what the splash stores and
 * passes on, the HomeS feed and its pull-to-refresh, a second permission walk after the splash is
 * stopped and restarted, two overlapping HttpPole posts each reaching its own handler, and the
 * splash closing on a denied permission or a refused connection.
 */
package com.solrerio.siaranku.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.solrerio.siaranku.com.activities.HomeS;
import com.solrerio.siaranku.com.activities.SplashScreen;
import com.solrerio.siaranku.com.caches.SiarankuConfiguration;
import com.solrerio.siaranku.com.interfaces.HttpPoleHandler;
import com.solrerio.siaranku.com.models.ClassEmo;
import com.solrerio.siaranku.com.models.ClassGift;
import com.solrerio.siaranku.com.models.HttpPole;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.Backend;

/** The start: SplashScreen opens HomeS against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Stays null in serverDownToastsTheErrorAndCloses, which starts no server, so stopServer must
     * check for null before stopping.
     */
    private Backend backend;

    @After
    public void stopServer() {
        if (backend != null) backend.stop();
    }

    @Test
    public void allAllowedOpensHomeWithTheFeed() {
        backend = Backend.start(Backend.PORT);
        // The second argument names a permission to deny, as oneDeniedPermissionClosesTheApp shows
        // with READ_CONTACTS; null leaves everything granted. The last argument bounds how long
        // Drive keeps stepping.
        Drive drive = Drive.launch().run("HomeS", null, 60);
        assertEquals("HomeS", drive.front.getClass().getSimpleName());

        // the config from a1 is stored, and the gift and emoticon lists handed on
        SiarankuConfiguration config = new SiarankuConfiguration(RuntimeEnvironment.getApplication());
        // Only the length of the stored sd is checked, not its content.
        assertEquals(32, config.getSd().length());
        // The image base URL comes from the config reply and points at the loopback address the
        // Backend listens on.
        assertEquals("http://127.0.0.1:8765/img/bc/", config.getImgBcUrl());
        // The gift and emoticon lists reach HomeS as Serializable intent extras keyed by the
        // string resources pass_gft and pass_em, so a different type under either key would fail
        // these casts.
        ClassGift gft = (ClassGift) drive.front.getIntent().getSerializableExtra(drive.front.getString(R.string.pass_gft));
        assertEquals("Rose", gft.getListGifts().get(0).getName());
        assertEquals("5", gft.getListGifts().get(0).getCoin());
        ClassEmo em = (ClassEmo) drive.front.getIntent().getSerializableExtra(drive.front.getString(R.string.pass_em));
        assertEquals("em_smile.png", em.getListEmos().get(0).getPc());

        // the feed: the on-air broadcasts, the banners and the promo strip
        drive.fed().idle(1);
        ListView onAir = (ListView) drive.front.findViewById(R.id.homeS_listBc);
        assertEquals(3, onAir.getAdapter().getCount());
        // Building the first row with a null convertView checks that the adapter can inflate a
        // row, not only count its items.
        View first = onAir.getAdapter().getView(0, null, onAir);
        assertNotNull(first);
        assertEquals(3, ((ViewGroup) drive.front.findViewById(R.id.homeS_vp_banner)).getChildCount());
        assertEquals(View.VISIBLE, drive.front.findViewById(R.id.homeS_lyout_promo).getVisibility());

        // pull to refresh loads it again: the loader shows, and goes once the reply is in
        View loader = drive.front.findViewById(R.id.loader_root);
        ((SwipeRefreshLayout.OnRefreshListener) drive.front).onRefresh();
        // onRefresh is called directly, as the swipe gesture would call it, and the loader must
        // already be visible before any stepping.
        assertEquals(View.VISIBLE, loader.getVisibility());
        drive.idle(4);
        // After four idle rounds the reply has been handled and the loader hidden; the count stays
        // 3 because the server returns the same feed.
        assertEquals(View.GONE, loader.getVisibility());
        assertEquals(3, onAir.getAdapter().getCount());
    }

    @Test
    public void backInFrontAfterTheWalkTheSplashWalksAgainFromTheFirst() throws Exception {
        backend = Backend.start(Backend.PORT);
        Application app = RuntimeEnvironment.getApplication();
        // All five permissions the splash asks for are granted up front, so every walk ends with
        // the "ressGranted : 5" line that walks() counts.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.GET_ACCOUNTS,
                android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.READ_PHONE_STATE);
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        // Steps at most 100 times, stopping as soon as the first completed walk is logged.
        for (int i = 0; i < 100 && walks() < 1; i++) Drive.step();
        // left and back before HomeS opens: the a1 request and the walk run again
        splash.pause().stop().restart().resume();
        // Waiting for a second logged walk shows that the restart reran the walk rather than
        // resuming the first one.
        for (int i = 0; i < 100 && walks() < 2; i++) Drive.step();
        assertEquals(2, walks());
        // Up to 20 steps for the splash to finish; only then is the next started activity read,
        // and it must be HomeS.
        for (int i = 0; i < 20 && !splash.get().isFinishing(); i++) Drive.step();
        assertEquals(HomeS.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** The permission walks of the splash that ended with all five granted. */
    private static long walks() {
        // Counts rather than tests for presence: each completed walk leaves one matching line
        // under the SplashScreen tag, so two walks give 2.
        return ShadowLog.getLogsForTag("SplashScreen").stream().filter(l -> l.msg.equals("rAPM: ressGranted : 5")).count();
    }

    @Test
    public void twoRequestsAtOnceAreEachAnsweredToTheirCaller() throws Exception {
        backend = Backend.start(Backend.PORT);
        Application app = RuntimeEnvironment.getApplication();
        List<String> config = new ArrayList<>(), profile = new ArrayList<>();
        // Both posts are issued before any stepping, so their replies are outstanding together.
        // Each handler appends to its own list, so a reply sent to the wrong caller shows up as a
        // size mismatch or a config without conf_nm.
        HttpPole.post(app, app.getString(R.string.bau), "{\"mode\":\"a1\",\"sid\":\"\",\"uid\":\"\"}")
                .responseHandler(into(config));
        HttpPole.post(app, app.getString(R.string.bau), "{\"mode\":\"a33\",\"sid\":\"\",\"uid\":\"101\",\"token\":\"\"}")
                .responseHandler(into(profile));
        // Failures are appended too, with a "failed: " prefix, so the loop also ends on errors and
        // the assertions below show which call failed.
        for (int i = 0; i < 100 && config.size() + profile.size() < 2; i++) Drive.step();
        assertEquals(1, config.size());
        assertTrue(new JSONObject(config.get(0)).has("conf_nm"));
        assertEquals(1, profile.size());
        // arp_ress 0 is what the profile request for user 101 returns; the point is that it
        // arrived in the profile list and not the config list.
        assertEquals(0, new JSONObject(profile.get(0)).getInt("arp_ress"));
    }

    /**
     * Turns both callbacks into list entries so a test can wait on the list size. A "failed: "
     * entry is not JSON, so parsing it with JSONObject throws.
     */
    private static HttpPoleHandler into(final List<String> replies) {
        return new HttpPoleHandler() {
            @Override
            public void onPoleSuccess(String result) {
                replies.add(result);
            }

            @Override
            public void onPoleFailed(String result) {
                replies.add("failed: " + result);
            }
        };
    }

    @Test
    public void oneDeniedPermissionClosesTheApp() {
        backend = Backend.start(Backend.PORT);
        // With READ_CONTACTS denied the launch stays on SplashScreen, which must be finishing and
        // must have shown the toast checked below.
        Drive drive = Drive.launch().run("HomeS", android.Manifest.permission.READ_CONTACTS, 20);
        assertEquals("SplashScreen", drive.front.getClass().getSimpleName());
        assertTrue(drive.front.isFinishing());
        assertEquals("Please grant all permission to continue", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverDownToastsTheErrorAndCloses() {
        // No Backend is started, so the connection is refused.
        Drive drive = Drive.launch().run("HomeS", null, 60);
        assertEquals("SplashScreen", drive.front.getClass().getSimpleName());
        assertTrue(drive.front.isFinishing());
        // The toast text is also the assertion message, so a failure reports what was actually
        // toasted.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("refused"));
    }
}
