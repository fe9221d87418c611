/*
 * Exercises LoginS and its sign-in panels (e-mail, phone by operator, social sign-in, registration
 * and password reset) against a local backend under Robolectric. Before each test, HomeS is
 * launched signed out and its Profile button is pressed, so every test starts on LoginS. Fields
 * are filled with setText and buttons clicked one looper step at a time. Toasts and panel
 * visibility are checked along the way. assertSignedIn then checks the end state: LoginS returned
 * RESULT_OK, the stored user id and a 32-character token are set, a welcome toast showed, and
 * Profile now opens ProfileS.
 */
package com.solrerio.siaranku.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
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
    /**
     * The app under test; drive.front is the activity the tests inspect and press.
     */
    private Drive drive;

    @Before
    public void openLogin() {
        backend = Backend.start(Backend.PORT);
        drive = Drive.launch().run("HomeS", null, 60);
        // Signed out, the Profile button leads to LoginS; the assert makes every test start there.
        click(R.id.homeS_btnPF);
        drive.run("LoginS", null, 2);
        assertEquals("LoginS", drive.front.getClass().getSimpleName());
    }

    @After
    public void stopServer() {
        backend.stop();
    }

    private void click(int id) {
        // Unlike HomeTest's helper, this does not assert that a listener ran; it steps the looper
        // once so the click's effects appear.
        drive.front.findViewById(id).performClick();
        Drive.step();
    }

    /**
     * Sets the text directly, with no key events, which is enough for the screens that read the
     * field on click.
     */
    private void type(int id, String text) {
        ((EditText) drive.front.findViewById(id)).setText(text);
    }

    private static SiarankuUser session() {
        // Built anew on every call, so each assertion reads the stored user through a fresh
        // instance.
        return new SiarankuUser(RuntimeEnvironment.getApplication());
    }

    /** LoginS closes with RESULT_OK; HomeS is in front, and its Profile button now opens ProfileS. */
    private void assertSignedIn(String userId, String name) {
        // Kept before run() moves the front to HomeS, so the result code is read from the closed
        // LoginS.
        Activity login = drive.front;
        drive.run("HomeS", null, 5);
        assertEquals("HomeS", drive.front.getClass().getSimpleName());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(userId, session().getUsID());
        // Every successful path stores a 32-character token.
        assertEquals(32, session().getUsTN().length());
        Drive.awaitToast("Selamat datang " + name);
        // The same button that opened LoginS must now start ProfileS.
        click(R.id.homeS_btnPF);
        Intent next = shadowOf(drive.front.getApplication()).getNextStartedActivity();
        assertEquals(ProfileS.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void emailSignIn() {
        click(R.id.logS_btnSr);
        // The address is typed with an upper-case first letter and still signs in, so the match
        // ignores that difference.
        type(R.id.logE_ed_email, "Rina@example.com");
        type(R.id.logE_ed_pw, "rina123");
        click(R.id.logE_btn_login);
        assertSignedIn("101", "Rina");
    }

    @Test
    public void emailWrongPasswordAndEmptyField() {
        click(R.id.logS_btnSr);
        type(R.id.logE_ed_email, "rina@example.com");
        // With the password empty the click is refused with the credential toast; at the end no
        // session is stored.
        click(R.id.logE_btn_login);
        Drive.awaitToast("Use valid user credential.");
        type(R.id.logE_ed_pw, "wrong");
        click(R.id.logE_btn_login);
        drive.idle(3);
        Drive.awaitToast("Wrong e-mail or password.");
        assertEquals("", session().getUsST());
    }

    @Test
    public void phoneSignInTelkomselAndXl() {
        click(R.id.logS_tv_bot1);
        // The phone panel lists the operators; each one opens the same number and password form.
        click(R.id.logPn_btnTelkomsel);
        // Numbers are typed without the leading 0.
        type(R.id.logPnD_ed_email, "81700000105");
        type(R.id.logPnD_ed_pw, "lina123");
        click(R.id.logPnD_btn_login);
        drive.idle(3);
        // an XL number does not sign in as Telkomsel
        Drive.awaitToast("This number is registered with another operator.");
        // Back returns from the form to the operator list.
        drive.front.onBackPressed();
        click(R.id.logPn_btnXl);
        type(R.id.logPnD_ed_email, "81700000105");
        type(R.id.logPnD_ed_pw, "lina123");
        click(R.id.logPnD_btn_login);
        assertSignedIn("105", "Lina");
    }

    @Test
    public void smartfrenOneTapByImsi() {
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        click(R.id.logS_tv_bot1);
        // no SIM: no subscriber id, no such number
        click(R.id.logPn_btnSmart);
        drive.idle(3);
        Drive.awaitToast("This Smartfren number is not registered.");
        // The shadow gives the telephony service a subscriber id, and the one-tap sign-in now
        // succeeds without any typing.
        shadowOf(phone).setSubscriberId("510091234567106");
        click(R.id.logPn_btnSmart);
        assertSignedIn("106", "Sinta");
    }

    @Test
    public void registerXlAndTelkomsel() {
        click(R.id.logS_tv_bot1);
        click(R.id.logPn_tv_bot3);
        click(R.id.regPn_btnXl);
        type(R.id.regPnD_ed_pn, "87700000777");
        type(R.id.regPnD_ed_pwd, "secret1");
        type(R.id.regPnD_ed_repeatPwd, "secret2");
        click(R.id.regPnD_btn_signUp);
        // A mismatched repeat is refused before registering; retyping only the repeat field is
        // enough to continue.
        Drive.awaitToast("Password not match.");
        type(R.id.regPnD_ed_repeatPwd, "secret1");
        click(R.id.regPnD_btn_signUp);
        Drive.awaitToast("Selamat bergabung di Siaranku.");
        drive.idle(1);
        // After registering, the registration body is shown again rather than signing in.
        assertEquals(View.VISIBLE, drive.front.findViewById(R.id.regPn_body).getVisibility());

        // the number is taken now, also for Telkomsel; another one registers
        click(R.id.regPn_btnTelkomsel);
        // Only the number is retyped; the password fields keep what was typed for the first
        // registration.
        type(R.id.regPnD_ed_pn, "87700000777");
        click(R.id.regPnD_btn_signUp);
        drive.idle(3);
        Drive.awaitToast("This phone number is already registered.");
        type(R.id.regPnD_ed_pn, "81200000888");
        click(R.id.regPnD_btn_signUp);
        Drive.awaitToast("Selamat bergabung di Siaranku.");
        drive.idle(1);

        // the XL number signs in with the password chosen
        click(R.id.regPn_tv_bot1);
        click(R.id.logPn_btnXl);
        type(R.id.logPnD_ed_email, "87700000777");
        type(R.id.logPnD_ed_pw, "secret1");
        click(R.id.logPnD_btn_login);
        // The new account signs in as 107, the same id the other tests' first new account gets,
        // named after its number with a leading 0.
        assertSignedIn("107", "087700000777");
    }

    @Test
    public void forgotPasswordByEmail() {
        click(R.id.logS_btnSr);
        click(R.id.logE_btn_lupa_pw);
        View panel = drive.front.findViewById(R.id.forgetPW_root);
        assertEquals(View.VISIBLE, panel.getVisibility());
        type(R.id.forgetPW_ed_email, "nobody@example.com");
        click(R.id.forgetPW_btn_send);
        // An unknown address gets the not-registered toast, and the panel stays open for another
        // try.
        drive.idle(4);
        Drive.awaitToast("This e-mail is not registered.");
        type(R.id.forgetPW_ed_email, "budi@example.com");
        click(R.id.forgetPW_btn_send);
        drive.idle(2);
        Drive.awaitToast("A link to reset your password has been sent to budi@example.com.");
        // A sent link closes the reset panel.
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void forgotPasswordByPhone() {
        click(R.id.logS_tv_bot1);
        click(R.id.logPn_btnTelkomsel);
        click(R.id.logPnD_btn_lupa_pw);
        assertEquals(View.VISIBLE, drive.front.findViewById(R.id.forgetPW_lyout_edPn).getVisibility());
        type(R.id.forgetPW_ed_pn, "81300000104");
        click(R.id.forgetPW_btn_send);
        drive.idle(2);
        // The SMS message shows the typed number with a 62 prefix in place of the leading 0.
        Drive.awaitToast("Your password has been sent by SMS to 6281300000104.");

        // the back key leaves it for the sign-in methods, as its back button does
        click(R.id.logS_tv_bot1);
        click(R.id.logPn_btnTelkomsel);
        click(R.id.logPnD_btn_lupa_pw);
        // From the phone reset panel, back returns to the first sign-in screen, as checked by
        // logS_body and the hidden second header.
        drive.front.onBackPressed();
        Drive.step();
        assertEquals(View.VISIBLE, drive.front.findViewById(R.id.logS_body).getVisibility());
        assertEquals(View.GONE, drive.front.findViewById(R.id.logS_tv_header2).getVisibility());
    }

    @Test
    public void twitterSignInCreatesTheAccount() {
        // With the property cleared, the Twitter button only toasts that sign-in is not set up.
        System.clearProperty("siaranku.twitter.account");
        click(R.id.logS_btnTw);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Twitter sign-in is not set up"));

        // The property supplies the account as "id:name"; the name comes back in the welcome
        // toast.
        System.setProperty("siaranku.twitter.account", "7001:kiki");
        try {
            click(R.id.logS_btnTw);
            assertSignedIn("107", "kiki");
        } finally {
            // Cleared again even when the sign-in fails, so other tests see it unset.
            System.clearProperty("siaranku.twitter.account");
        }
    }

    @Test
    public void facebookOpensItsSignInGoogleSignsIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        click(R.id.logS_btnFb);
        // Only the started intents are read; neither provider's screen is run.
        assertEquals("com.facebook.FacebookActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        click(R.id.logS_btnGg);
        Intent google = shadowOf(app).getNextStartedActivity();
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity",
                google.getComponent().getClassName());

        // the sign-in screen answers with the account: a social sign-in, a new account
        Intent answer = new Intent()
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS)
                .putExtra("googleSignInAccount", GoogleSignInAccount.zaa("{\"id\":\"g55\",\"givenName\":\"Gita\","
                        + "\"familyName\":\"Putri \\\"Gigi\\\"\",\"email\":\"gita@example.com\",\"expirationTime\":9999999999,"
                        + "\"obfuscatedIdentifier\":\"x\",\"grantedScopes\":[]}"));
        try {
            // receiveResult delivers the answer to LoginS as the result of the intent it started.
            shadowOf(drive.front).receiveResult(google, Activity.RESULT_OK, answer);
        } catch (IllegalStateException noPlayServices) {
            // the sign-out after the sign-in needs the client connected to Play services, not here
        }
        // The display name joins the given and family names and keeps the quotes.
        assertSignedIn("107", "Gita Putri \"Gigi\"");
    }

    @Test
    public void backStepsThroughThePanelsThenCloses() {
        click(R.id.logS_btnSr);
        // Back from the e-mail panel returns to the first screen instead of closing LoginS.
        drive.front.onBackPressed();
        assertEquals(View.VISIBLE, drive.front.findViewById(R.id.logS_body).getVisibility());
        assertEquals(View.GONE, drive.front.findViewById(R.id.logS_tv_header2).getVisibility());
        click(R.id.logS_tv_bot1);
        click(R.id.logPn_btnXl);
        // Back from the phone form returns to the operator list.
        drive.front.onBackPressed();
        assertEquals(View.GONE, drive.front.findViewById(R.id.logPnD_root).getVisibility());
        assertEquals(View.VISIBLE, drive.front.findViewById(R.id.logPn_body).getVisibility());
        drive.front.onBackPressed();
        assertTrue(drive.front.isFinishing());
        // Back from the first screen finishes LoginS with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(drive.front).getResultCode());
    }
}
