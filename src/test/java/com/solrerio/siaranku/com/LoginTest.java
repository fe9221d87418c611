package com.solrerio.siaranku.com;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.solrerio.siaranku.com.activities.LoginS;
import com.solrerio.siaranku.com.activities.ProfileS;
import com.solrerio.siaranku.com.caches.SiarankuUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Backend;

/** Sign in and register (LoginS, LoginEmail), from the Profile button of HomeS. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private Backend backend;
    private Drive drive;

    @Before
    public void openLogin() {
        backend = Backend.start(Backend.PORT);
        drive = Drive.launch().run("HomeS", null, 20);
        click(R.id.homeS_btnPF);
        drive.run("LoginS", null, 2);
        assertEquals("LoginS", drive.front.getClass().getSimpleName());
    }

    @After
    public void stopServer() {
        backend.stop();
    }

    private void click(int id) {
        drive.front.findViewById(id).performClick();
        Drive.step();
    }

    private void type(int id, String text) {
        ((EditText) drive.front.findViewById(id)).setText(text);
    }

    private static SiarankuUser session() {
        return new SiarankuUser(RuntimeEnvironment.getApplication());
    }

    /** LoginS closes with RESULT_OK; HomeS is in front, and its Profile button now opens ProfileS. */
    private void assertSignedIn(String userId, String name) {
        drive.run("HomeS", null, 5);
        assertEquals("HomeS", drive.front.getClass().getSimpleName());
        assertEquals(userId, session().getUsID());
        assertEquals(32, session().getUsTN().length());
        assertEquals("Selamat datang " + name, ShadowToast.getTextOfLatestToast());
        click(R.id.homeS_btnPF);
        Intent next = shadowOf(drive.front.getApplication()).getNextStartedActivity();
        assertEquals(ProfileS.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void emailSignIn() {
        click(R.id.logS_btnSr);
        type(R.id.logE_ed_email, "Rina@example.com");
        type(R.id.logE_ed_pw, "rina123");
        click(R.id.logE_btn_login);
        assertSignedIn("101", "Rina");
    }
}
