package com.solrerio.siaranku.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.solrerio.siaranku.com.caches.SiarankuConfiguration;
import com.solrerio.siaranku.com.models.ClassEmo;
import com.solrerio.siaranku.com.models.ClassGift;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Backend;

/** The start: SplashScreen opens HomeS against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Backend backend;

    @After
    public void stopServer() {
        if (backend != null) backend.stop();
    }

    @Test
    public void allAllowedOpensHomeWithTheFeed() {
        backend = Backend.start(Backend.PORT);
        Drive drive = Drive.launch().run("HomeS", null, 60);
        assertEquals("HomeS", drive.front.getClass().getSimpleName());

        // the config from a1 is stored, and the gift and emoticon lists handed on
        SiarankuConfiguration config = new SiarankuConfiguration(RuntimeEnvironment.getApplication());
        assertEquals(32, config.getSd().length());
        assertEquals("http://127.0.0.1:8765/img/bc/", config.getImgBcUrl());
        ClassGift gft = (ClassGift) drive.front.getIntent().getSerializableExtra(drive.front.getString(R.string.pass_gft));
        assertEquals("Rose", gft.getListGifts().get(0).getName());
        assertEquals("5", gft.getListGifts().get(0).getCoin());
        ClassEmo em = (ClassEmo) drive.front.getIntent().getSerializableExtra(drive.front.getString(R.string.pass_em));
        assertEquals("em_smile.png", em.getListEmos().get(0).getPc());

        // the feed: the on-air broadcasts, the banners and the promo strip
        drive.fed().idle(1);
        ListView onAir = (ListView) drive.front.findViewById(R.id.homeS_listBc);
        assertEquals(3, onAir.getAdapter().getCount());
        View first = onAir.getAdapter().getView(0, null, onAir);
        assertNotNull(first);
        assertEquals(3, ((ViewGroup) drive.front.findViewById(R.id.homeS_vp_banner)).getChildCount());
        assertEquals(View.VISIBLE, drive.front.findViewById(R.id.homeS_lyout_promo).getVisibility());

        // pull to refresh loads it again: the loader shows, and goes once the reply is in
        View loader = drive.front.findViewById(R.id.loader_root);
        ((SwipeRefreshLayout.OnRefreshListener) drive.front).onRefresh();
        assertEquals(View.VISIBLE, loader.getVisibility());
        drive.idle(4);
        assertEquals(View.GONE, loader.getVisibility());
        assertEquals(3, onAir.getAdapter().getCount());
    }

    @Test
    public void oneDeniedPermissionClosesTheApp() {
        backend = Backend.start(Backend.PORT);
        Drive drive = Drive.launch().run("HomeS", android.Manifest.permission.READ_CONTACTS, 20);
        assertEquals("SplashScreen", drive.front.getClass().getSimpleName());
        assertTrue(drive.front.isFinishing());
        assertEquals("Please grant all permission to continue", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverDownToastsTheErrorAndCloses() {
        Drive drive = Drive.launch().run("HomeS", null, 60);
        assertEquals("SplashScreen", drive.front.getClass().getSimpleName());
        assertTrue(drive.front.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("refused"));
    }
}
