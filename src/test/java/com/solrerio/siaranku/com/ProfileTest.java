/*
 * Drives the profile area of the app from launch under Robolectric, against a local Backend that
 * each test starts before it runs and stops after it. Most tests call openProfile, which stores a
 * signed-in session for user 101, launches to HomeS and taps through to ProfileS. The helpers
 * click, open, text and type then act on whichever activity drive reports as front. The nested
 * Media provider is registered under the media store's authority, so the photo tests can scan,
 * insert and open image files in the cache directory. Expected figures and toasts come from the
 * server's seeded replies.
 */
package com.solrerio.siaranku.com;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AccessTokenTracker;
import com.facebook.FacebookSdk;
import com.solrerio.siaranku.com.activities.ProfileS;
import com.solrerio.siaranku.com.caches.SiarankuUser;
import com.solrerio.siaranku.com.models.ClassDictionary;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import server.Backend;

/** The profile and account screens, from the start, signed in as the seed user Rina. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    /**
     * Created in startServer and stopped in stopServer; sign-in and every screen's requests go to
     * it.
     */
    private Backend backend;
    /**
     * Set only by openProfile, so the helpers that read drive.front work only after it has run.
     */
    private Drive drive;

    /**
     * Kept so a test can set its full flag before the camera flow asks for an insert.
     */
    private Media media;

    @Before
    public void startServer() {
        backend = Backend.start(Backend.PORT);
        // From here on, the app's content-resolver calls for the media store authority reach this
        // provider.
        media = Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    /** The platform's media store, as far as the camera path uses it: scan a file, insert, open. */
    public static class Media extends ContentProvider {
        /**
         * A file's index in this list is the id appended to its Uri, so openFile can map a Uri
         * back to its File; entries are never removed.
         */
        private final List<File> files = new ArrayList<>();
        /** A store that takes no new image, as when it is full. */
        boolean full;

        /**
         * Appends the file and returns a Uri whose id is its new index: the first file gets id 0,
         * the next id 1.
         */
        private Uri add(File file) {
            files.add(file);
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size() - 1);
        }

        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, add(new File(path)));
            return out;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // With full set, insert hands back null, which is the case the "takes no copy" camera
            // test drives.
            if (full) return null;
            // Names the file by the current count, so the first insert gives media0.jpg in the
            // cache directory; nothing is written to disk here.
            return add(new File(getContext().getCacheDir(), "media" + files.size() + ".jpg"));
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // An id that add never handed out throws IndexOutOfBoundsException rather than
            // FileNotFoundException.
            File file = files.get((int) ContentUris.parseId(uri));
            // parseMode turns the resolver's mode string, such as "w" from openOutputStream, into
            // open flags.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Queries get a null cursor.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri reports JPEG, because only photos pass through this store.
            return "image/jpeg";
        }

        @Override
        public int update(Uri uri, ContentValues values, String s, String[] a) {
            return 1;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }
    }

    @After
    public void stopServer() {
        // Stopping here frees Backend.PORT for the next test's start.
        backend.stop();
    }

    /** Signed in, from the start through HomeS's Profile button to ProfileS with its a33 reply. */
    private void openProfile() {
        // Stores the session for user 101 before launch, so the app starts already signed in.
        Drive.signIn(backend, "101", "Rina");
        // the rest of what sign-in stores from its reply
        SiarankuUser user = new SiarankuUser(RuntimeEnvironment.getApplication());
        user.setUsPC("u101.png");
        user.setUsLK("siaranku.example/rina");
        user.setUsGD("0");
        // Launches and runs until HomeS is front, with 60 as the limit, before the Profile button
        // is pressed.
        drive = Drive.launch().run("HomeS", null, 60);
        click(R.id.homeS_btnPF);
        // Waits for ProfileS to come up, then idles once more so its a33 reply is applied before
        // any assert reads the views.
        drive.run("ProfileS", null, 5).idle(1);
    }

    private void click(int id) {
        // performClick returns false when the view has no click listener, so the assert also
        // catches a view that does nothing when tapped.
        assertTrue(drive.front.findViewById(id).performClick());
    }

    /**
     * Clicks, waits for the named screen and fails unless it is front, so a tap that opens a
     * different screen fails right here.
     */
    private void open(int id, String screen) {
        click(id);
        drive.run(screen, null, 5).idle(1);
        assertEquals(screen, drive.front.getClass().getSimpleName());
    }

    private String text(int id) {
        return ((TextView) drive.front.findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) drive.front.findViewById(id)).setText(text);
    }

    /**
     * getNextStartedActivity consumes what it returns, so each call yields the next started
     * intent, or null once none is left.
     */
    private Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A photo of 800 x 600 written to the Uri. */
    private static Uri picture(Uri uri) throws Exception {
        // A solid-colour 800 x 600 bitmap, written as JPEG at quality 90 through the content
        // resolver.
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        // Going through the resolver lets one helper write both a media-store Uri, via
        // Media.openFile, and a plain file Uri.
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Returns the same Uri so a caller can pass the result straight into an intent.
        return uri;
    }

    @Test
    public void profileShowsTheServersFigures() {
        openProfile();
        assertEquals("Rina", text(R.id.proS_tv_name));
        assertEquals("500", text(R.id.proS_tv_coins));
        assertEquals("500", text(R.id.proS_tv_bKoin));
        assertEquals("2", text(R.id.proS_tv_foll));
        assertEquals("0", text(R.id.proS_tv_fans));
        assertEquals("1", text(R.id.proS_tv_FL));
        assertEquals("101", text(R.id.proS_tv_uID));
        assertEquals("siaranku.example/rina", text(R.id.proS_tv_link));
        assertEquals("0", text(R.id.proS_tv_myInc));
        // one friend request is pending
        assertEquals(View.VISIBLE, drive.front.findViewById(R.id.proS_img_nFR).getVisibility());
        // The level read back from the stored user shows that ProfileS saves the reply's level as
        // well as showing it.
        assertEquals("1", new SiarankuUser(drive.front).getUsLV());
        // One more idle lets the photo load finish; only then does the image view hold a
        // RoundedBitmapDrawable.
        drive.idle(1);
        assertTrue(((ImageView) drive.front.findViewById(R.id.proS_img_user)).getDrawable() instanceof RoundedBitmapDrawable);
    }

    /** Edit profile, photo sheet, then the given pick; the cropped picture is uploaded. */
    private void changePhoto(int pick, Intent answer) throws Exception {
        openProfile();
        open(R.id.proS_btnEdit, "DetailProfileS");
        click(R.id.detailPs_lyout_pp);
        click(pick);
        // The intent that the pick started, kept so its result can be delivered back to it.
        Intent asked = started();
        if (answer == null) {
            // the camera writes its photo where the app asked
            picture((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        }
        // receiveResult calls onActivityResult on the front activity as if the started activity
        // had returned RESULT_OK.
        shadowOf(drive.front).receiveResult(asked, Activity.RESULT_OK, answer);
        // the crop screen opens, crops, and hands back; the upload follows
        drive.run("none", null, 4);
        assertEquals("DetailProfileS", drive.front.getClass().getSimpleName());
        String pic = new SiarankuUser(drive.front).getUsPC();
        // The stored picture name must be u101_, then hex digits, then .jpg, so any fresh name
        // from the server passes; the message shows the actual value on failure.
        assertTrue(pic, pic.matches("u101_[0-9a-f]+\\.jpg"));
        // The loader has to be hidden again once the upload ends.
        assertEquals(View.GONE, drive.front.findViewById(R.id.loader_root).getVisibility());
        assertTrue(((ImageView) drive.front.findViewById(R.id.detailPs_iv_pp)).getDrawable() instanceof RoundedBitmapDrawable);
    }

    @Test
    public void photoFromTheCameraIsCroppedAndUploaded() throws Exception {
        changePhoto(R.id.confirm_takePhoto, null);
    }

    @Test
    public void photoFromTheAlbumIsCroppedAndUploaded() throws Exception {
        // The album file is written before it is picked, so the app reads a real JPEG from a file
        // Uri.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.jpg");
        changePhoto(R.id.confirm_photoAlbum, new Intent().setData(picture(Uri.fromFile(file))));
    }

    @Test
    public void photoFromTheCameraIsUploadedWhenTheMediaStoreTakesNoCopy() throws Exception {
        // With the store refusing the insert, the camera path must still end in the same upload
        // and checks as the other two tests.
        media.full = true;
        changePhoto(R.id.confirm_takePhoto, null);
    }

    @Test
    public void nicknameIsChangedAndShownBack() {
        openProfile();
        open(R.id.proS_btnEdit, "DetailProfileS");
        open(R.id.detailPs_lyout_Name, "ChangeName");
        // the back key closes the sheet and its backdrop
        click(R.id.changeNM_btnSave);
        drive.front.onBackPressed();
        assertEquals(View.GONE, drive.front.findViewById(R.id.confirm_root).getVisibility());
        // Confirming an empty nickname only toasts; the screen stays open.
        click(R.id.changeNM_btnSave);
        click(R.id.confirm_changeN);
        drive.idle(2);
        assertEquals("Nickname can not be empty.", ShadowToast.getTextOfLatestToast());
        type(R.id.changeNM_ed_changeNM, "Rina Star");
        click(R.id.changeNM_btnSave);
        click(R.id.confirm_changeN);
        // A confirmed change returns to DetailProfileS, which then shows the new name.
        drive.run("DetailProfileS", null, 3);
        assertEquals("Rina Star", text(R.id.detailPs_tv_nameTxt));
    }

    @Test
    public void broadcastStatusIsChangedAndShownBack() {
        openProfile();
        open(R.id.proS_btnEdit, "DetailProfileS");
        open(R.id.detailPs_lyout_broadStat, "ChangeBroadcastStatus");
        // Broadcast status saves without a confirm sheet, unlike the nickname.
        click(R.id.changeBS_btnSave);
        drive.idle(2);
        assertEquals("Broadcast status can not be empty.", ShadowToast.getTextOfLatestToast());
        type(R.id.changeBS_ed_broadStatus, "Live at eight");
        click(R.id.changeBS_btnSave);
        drive.run("DetailProfileS", null, 3);
        assertEquals("Live at eight", text(R.id.detailPs_tv_broadStatTxt));
    }

    @Test
    public void passwordChangesOnlyWithTheOldOne() {
        openProfile();
        open(R.id.proS_lyout_cont_sett, "SettingS");
        open(R.id.settingS_lyout_changePass, "ChangePass");
        type(R.id.changePw_ed_oldPw, "wrong");
        type(R.id.changePw_ed_newPw, "rina456");
        type(R.id.changePw_ed_repeatPw, "rina457");
        // Differing new and repeat fields are refused before any request; a wrong old password is
        // refused only by the server's reply.
        click(R.id.changePw_btnSave);
        assertEquals("Password not match.", ShadowToast.getTextOfLatestToast());
        type(R.id.changePw_ed_repeatPw, "rina456");
        click(R.id.changePw_btnSave);
        drive.idle(1);
        // After a server refusal the screen stays open and the loader is hidden; after success the
        // screen finishes.
        assertFalse(drive.front.isFinishing());
        assertEquals("Old password is wrong.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, drive.front.findViewById(R.id.loader_root).getVisibility());
        // With the seeded old password the change succeeds.
        type(R.id.changePw_ed_oldPw, "rina123");
        click(R.id.changePw_btnSave);
        drive.idle(1);
        assertEquals("Change password success.", ShadowToast.getTextOfLatestToast());
        assertTrue(drive.front.isFinishing());
    }

    @Test
    public void profileStartedBareAndClosedBeforeItsReplyTakesTheReply() {
        // ProfileS is built with no intent extras, backed out of and destroyed before its reply
        // arrives; the steps afterwards let the late reply land on the destroyed activity, whose
        // name view must still be filled.
        Drive.signIn(backend, "101", "Rina");
        // no extras: no dictionary is handed on
        ActivityController<ProfileS> profile = Robolectric.buildActivity(ProfileS.class).create().start().resume();
        // Without a handed-on dictionary the header still reads Profile.
        assertEquals("Profile", ((TextView) profile.get().findViewById(R.id.proS_tv_header)).getText().toString());
        profile.get().onBackPressed();
        profile.pause().stop().destroy();
        // Drive.step advances pending work; 20 steps give the reply time to arrive.
        for (int i = 0; i < 20; i++) Drive.step();
        assertEquals("Rina", ((TextView) profile.get().findViewById(R.id.proS_tv_name)).getText().toString());
    }

    @Test
    public void signOutReturnsToHomeWhichEndsTheSession() {
        openProfile();
        open(R.id.proS_lyout_cont_sett, "SettingS");
        click(R.id.settingS_lyout_SignOut);
        // Sign-out returns to HomeS, which logs the a36 logout request under its own tag.
        drive.run("HomeS", null, 3);
        assertEquals("HomeS", drive.front.getClass().getSimpleName());
        assertTrue(ShadowLog.getLogsForTag("HomeS").stream().anyMatch(l -> l.msg.equals("logout: mode : a36")));
    }

    @Test
    public void aboutOpensItsThreePagesFromTheAssets() throws Exception {
        openProfile();
        open(R.id.proS_lyout_cont_sett, "SettingS");
        open(R.id.settingS_lyout_aboutS, "AboutS");
        // Parallel arrays: row i must open DetailAboutS with title i and asset page i.
        int[] rows = {R.id.aboutS_lyout_abOurCompany, R.id.aboutS_lyout_privacyPol, R.id.aboutS_lyout_usAgreement};
        String[] titles = {"About Our Company", "Privacy Policy", "User Agreement"};
        String[] pages = {"siaranku_about.html", "siaranku_policy.html", "siaranku_agreement.html"};
        for (int i = 0; i < 3; i++) {
            open(rows[i], "DetailAboutS");
            assertEquals(titles[i], text(R.id.detailAboutS_tv_header));
            WebView page = (WebView) drive.front.findViewById(R.id.detailAboutS_webview);
            assertEquals("file:///android_asset/" + pages[i], shadowOf(page).getLastLoadedUrl());
            // Opening the asset proves the page the WebView was pointed at exists in the app's
            // assets; a missing file throws.
            drive.front.getAssets().open(pages[i]).close();
            // The back button must bring AboutS back before the next row is tapped.
            open(R.id.detailAboutS_btn_bck, "AboutS");
        }
    }

    @Test
    public void shareStartsTheFacebookSdksRequest() {
        openProfile();
        open(R.id.proS_lyout_cont_sett, "SettingS");
        click(R.id.settingS_btnShare);
        // The toast appears at once; the SDK's callback logs under SettingS only later.
        assertEquals("run share fb", ShadowToast.getTextOfLatestToast());
        assertTrue(FacebookSdk.isInitialized());
        // Idles and steps up to 50 times, stopping as soon as SettingS has logged anything.
        for (int i = 0; i < 50 && ShadowLog.getLogsForTag("SettingS").isEmpty(); i++) drive.idle(0).step();
        assertTrue(ShadowLog.getLogsForTag("SettingS").get(0).msg.startsWith("onCompleted: shareFB"));
    }

    @Test
    public void referralIdIsIssuedAndAFriendsIdClaimed() {
        openProfile();
        open(R.id.proS_lyout_refId, "ReferenceS");
        // A visible issue button means user 101 has no referral ID yet.
        assertEquals(View.VISIBLE, drive.front.findViewById(R.id.refID_btn).getVisibility());
        click(R.id.refID_btn);
        drive.idle(1);
        assertEquals("SR101", text(R.id.refID_tv_ref));
        // Parallel arrays: own ID, an unknown ID, then another user's ID, each with the toast its
        // reply gives.
        String[] sent = {"SR101", "SR999", "SR102"};
        String[] said = {"You can not use your own referral ID.", "Referral ID not found.",
                "Referral ID accepted. You got 25 coins."};
        for (int i = 0; i < 3; i++) {
            type(R.id.refID_ed_ref_friend, sent[i]);
            click(R.id.refID_btn2);
            drive.idle(1);
            assertEquals(said[i], ShadowToast.getTextOfLatestToast());
        }
        // After one accepted claim the claim button is hidden.
        assertEquals(View.GONE, drive.front.findViewById(R.id.refID_btn2).getVisibility());
        open(R.id.refID_btn_bck, "ProfileS");
        // Back on ProfileS, the row shows the ID issued on ReferenceS.
        assertEquals("SR101", text(R.id.proS_tv_refID));
    }

    @Test
    public void gatchaOverlayOpensFromTheHomeFeedsUrlAndCloses() {
        openProfile();
        click(R.id.proS_lyout_gatcha);
        View overlay = drive.front.findViewById(R.id.gatcha_root);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        WebView page = (WebView) drive.front.findViewById(R.id.web_gatcha);
        // The page address is the one the home feed's reply gave, on the local backend.
        assertEquals("http://127.0.0.1:8765/gatcha", shadowOf(page).getLastLoadedUrl());
        click(R.id.btn_close_gatcha);
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void profileRowsOpenTheirScreens() {
        openProfile();
        // Parallel arrays of row and target screen; stripping ".activities." from the started
        // intent's short class name leaves the screen name.
        int[] rows = {R.id.proS_lyout_fList, R.id.proS_lyout_bKoin, R.id.proS_lyout_myIcm};
        String[] screens = {"FriendListS", "BuyCoinS", "RedeemCoinS"};
        for (int i = 0; i < 3; i++) {
            click(rows[i]);
            // These screens are only recorded as started, not run, so ProfileS stays front for the
            // next row and for the Edit button.
            assertEquals(screens[i], started().getComponent().getShortClassName().replace(".activities.", ""));
        }
        open(R.id.proS_btnEdit, "DetailProfileS");
        click(R.id.detailPs_lyout_buyAva);
        assertEquals("BuyAvaS", started().getComponent().getShortClassName().replace(".activities.", ""));
    }

    @Test
    public void screensNothingOpensRunWhenStartedDirectly() throws Exception {
        // Activities that no screen opens are started directly.
        Activity feedback = Drive.open(new Intent(RuntimeEnvironment.getApplication(),
                com.solrerio.siaranku.com.activities.GiveFeedback.class));
        assertTrue(feedback.findViewById(R.id.gvFeedback_btn_send).performClick());
        assertEquals("Your email is empty.", ShadowToast.getTextOfLatestToast());
        Activity facebook = Drive.open(new Intent(RuntimeEnvironment.getApplication(),
                com.solrerio.siaranku.com.activities.FacebookTest.class));
        assertTrue(facebook.findViewById(R.id.fbTest_btn_logout).performClick());
        assertEquals("Logout success!", ShadowToast.getTextOfLatestToast());
        // closed, it tracks the access token no longer
        getInstrumentation().callActivityOnDestroy(facebook);
        Field tracker = facebook.getClass().getDeclaredField("accessTokenTracker");
        tracker.setAccessible(true);
        assertFalse(((AccessTokenTracker) tracker.get(facebook)).isTracking());
        Activity test2 = Drive.open(new Intent(RuntimeEnvironment.getApplication(),
                com.solrerio.siaranku.com.activities.Test2.class));
        // The first child of popImageArea is visible at start and must be gone after 35 steps.
        View pop = ((android.view.ViewGroup) test2.findViewById(R.id.popImageArea)).getChildAt(0);
        assertEquals(View.VISIBLE, pop.getVisibility());
        for (int i = 0; i < 35; i++) Drive.step();
        assertEquals(View.GONE, pop.getVisibility());
    }

    @Test
    public void dictionaryLoadsEnglishIndonesianAndEnglishForOtherCodes() {
        // Each row holds a language code, then four expected strings; the unknown code fr must
        // give the English text.
        String[][] expected = {{"en", "Profile", "Following", "Bonus coins promo", "Profile Settings"},
                {"id", "Profil", "Mengikuti", "Promo bonus koin", "Pengaturan Profil"},
                {"fr", "Profile", "Following", "Bonus coins promo", "Profile Settings"}};
        for (String[] e : expected) {
            ClassDictionary dics = new ClassDictionary(RuntimeEnvironment.getApplication(), e[0]);
            dics.loadLang();
            assertEquals(e[1], dics.getProfile());
            assertEquals(e[2], dics.getFollowing());
            assertEquals(e[3], dics.getBonusCoinPromo());
            assertEquals(e[4], dics.getProfileSetting());
        }
    }
}
