/*
 * Runs the coin shop, avatar shop and redeem screens against a local Backend with different seeded
 * users, then unit-checks the product, avatar and redeem models and the payload hash. open starts
 * the server, stores the sign-in, launches to HomeS and taps Profile, then taps each given view on
 * whatever activity is front after a run of 2. Tests keep the returned activity and act on it
 * through the static click, tap, text and type helpers. Paid channels must end unpaid with a
 * toast, and payment pages load from the local server.
 */
package com.solrerio.siaranku.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.solrerio.siaranku.com.caches.SiarankuUser;
import com.solrerio.siaranku.com.models.ClassAvatar;
import com.solrerio.siaranku.com.models.ClassProduct;
import com.solrerio.siaranku.com.models.ClassRedeem;
import com.solrerio.siaranku.com.models.Md5;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Backend;

/**
 * The coin shop, the avatar shop and redeem, opened as a user opens them: signed in, from HomeS's
 * Profile button, then ProfileS's rows (the avatar shop from DetailProfileS).
 */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    private Backend backend;
    private Drive drive;

    @After
    public void stopServer() {
        // backend stays null when a test fails before open, and the guard keeps teardown from
        // throwing.
        if (backend != null) backend.stop();
    }

    /**
     * Signs in, starts the app up to HomeS, taps Profile, then each view given. Each screen opened
     * gets 2 s (run to no screen) for its reply first.
     */
    private Activity open(String userId, String name, int... taps) {
        // Each call starts a server on the same port, so a test calls open once.
        backend = Backend.start(Backend.PORT);
        Drive.signIn(backend, userId, name);
        drive = Drive.launch().run("HomeS", null, 60);
        click(drive.front, R.id.homeS_btnPF);
        // Running to the empty name waits the whole 2 for replies, then taps on whichever activity
        // is front.
        for (int id : taps) click(drive.run("", null, 2).front, id);
        // A last wait, so the returned activity is the one the final tap opened.
        return drive.run("", null, 2).front;
    }

    private static void click(Activity a, int id) {
        assertTrue(a.findViewById(id).performClick());
    }

    /** Taps row i of a list or grid, as a user does. */
    private static void tap(Activity a, int id, int i) {
        AdapterView<?> list = (AdapterView<?>) a.findViewById(id);
        // getView builds a fresh row for position i; performItemClick passes it with i as both
        // position and id, so a listener reading either sees i.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    // ------------------------------------------------------------------ coin shop

    @Test
    public void coinShopShowsTheSevenListsOneOpenAtATime() {
        Activity shop = open("101", "Rina", R.id.proS_lyout_bKoin);
        int[] lists = {R.id.buyC_lv_google, R.id.buyC_lv_smartfren, R.id.buyC_lv_telkom, R.id.buyC_lv_xl,
                R.id.buyC_lv_unipin, R.id.buyC_lv_indomog, R.id.buyC_lv_telin};
        // All seven lists must be filled from the reply; the first must hold exactly two products.
        for (int id : lists)
            assertTrue(((AdapterView<?>) shop.findViewById(id)).getAdapter().getCount() > 0);
        assertEquals(2, ((AdapterView<?>) shop.findViewById(R.id.buyC_lv_google)).getAdapter().getCount());

        // Opening one channel hides the one opened before it.
        click(shop, R.id.buyC_telkom);
        click(shop, R.id.buyC_xl);
        assertEquals(View.GONE, shop.findViewById(R.id.buyC_lv_telkom).getVisibility());
        assertEquals(View.VISIBLE, shop.findViewById(R.id.buyC_lv_xl).getVisibility());
    }

    @Test
    public void googlePlayPurchaseEndsUnpaid() {
        Activity shop = open("101", "Rina", R.id.proS_lyout_bKoin);
        click(shop, R.id.buyC_google);
        tap(shop, R.id.buyC_lv_google, 0);
        drive.idle(1);
        // With no payment made, the flow ends in the app's failure toast.
        assertEquals("Pembelian item gagal", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void smartfrenIsRefusedUnpaid() {
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // The subscriber id is set before open, so it is in place when the app starts.
        shadowOf(phone).setSubscriberId("510091234567890");
        Activity shop = open("101", "Rina", R.id.proS_lyout_bKoin);
        click(shop, R.id.buyC_smartfren);
        tap(shop, R.id.buyC_lv_smartfren, 0);
        drive.idle(2);
        assertEquals("Smartfren billing is not available here. No payment was made.",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void indomogVoucherIsRefusedUnpaid() {
        Activity shop = open("101", "Rina", R.id.proS_lyout_bKoin);
        click(shop, R.id.buyC_indomog);
        tap(shop, R.id.buyC_lv_indomog, 0);
        // Tapping a voucher product opens the in-screen form, not a new activity.
        assertEquals(View.VISIBLE, shop.findViewById(R.id.buyIndomog_root).getVisibility());
        type(shop, R.id.buyIndomog_ed_name, "Rina");
        type(shop, R.id.buyIndomog_ed_email, "rina@example.com");
        type(shop, R.id.buyIndomog_ed_kdVoucher, "IDM-1234");
        click(shop, R.id.buyIndomog_btnBuy);
        drive.idle(2);
        assertEquals("Indomog voucher billing is not available here. No payment was made.",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void telkomselAndUnipinOpenThePaymentPage() {
        Activity shop = open("101", "Rina", R.id.proS_lyout_bKoin);
        WebView web = (WebView) shop.findViewById(R.id.buyC_webview);
        click(shop, R.id.buyC_telkom);
        tap(shop, R.id.buyC_lv_telkom, 0);
        drive.idle(2);
        assertEquals(View.VISIBLE, web.getVisibility());
        // The loaded page ends with the tapped product's id from the seed and shows in the shop's
        // own WebView.
        assertEquals("http://127.0.0.1:8765/pay/telkomsel/p31", shadowOf(web).getLastLoadedUrl());

        // Back hides the page; the same WebView then loads the second channel's page.
        shop.onBackPressed();
        click(shop, R.id.buyC_unipin);
        tap(shop, R.id.buyC_lv_unipin, 0);
        drive.idle(2);
        assertEquals("http://127.0.0.1:8765/pay/unipin/p51", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void xlAsksThePhoneNumberAndEndsUnpaid() {
        Activity shop = open("101", "Rina", R.id.proS_lyout_bKoin);
        click(shop, R.id.buyC_xl);
        tap(shop, R.id.buyC_lv_xl, 0);
        click(shop, R.id.getPN_ok);
        // An empty phone number is refused before any request.
        assertEquals("Please fill phone number", ShadowToast.getTextOfLatestToast());
        type(shop, R.id.getPn_ed_phoneNumber, "81200000101");
        click(shop, R.id.getPN_ok);
        drive.idle(2);
        assertEquals("XL billing is not available here. No payment was made.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void telinAsksThePhoneNumberThenTheOtpAndEndsUnpaid() {
        Activity shop = open("101", "Rina", R.id.proS_lyout_bKoin);
        click(shop, R.id.buyC_telin);
        tap(shop, R.id.buyC_lv_telin, 0);
        type(shop, R.id.getPn_ed_phoneNumber, "81200000101");
        click(shop, R.id.getPN_ok);
        drive.idle(2);
        assertEquals(View.VISIBLE, shop.findViewById(R.id.buyTelin_root).getVisibility());
        // The number typed without its leading 62 comes back with it: 81200000101 becomes
        // 6281200000101 in the OTP toast.
        assertEquals("Enter the OTP for 6281200000101.", ShadowToast.getTextOfLatestToast());

        click(shop, R.id.buyTelin_ok);
        assertEquals("Please fill Otp", ShadowToast.getTextOfLatestToast());
        type(shop, R.id.buyTelin_ed_otp, "123456");
        click(shop, R.id.buyTelin_ok);
        drive.idle(2);
        assertEquals("Telin billing is not available here. No payment was made.", ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ avatar shop

    @Test
    public void avatarShopShowsMyAvatarsTheShopAndThePrices() {
        // User 104 owns no avatar, so the no-data text shows; item 1 of the shop grid opens a
        // detail whose spinner has three entries.
        Activity shop = open("104", "Tono", R.id.proS_btnEdit, R.id.detailPs_lyout_buyAva);
        assertEquals(View.VISIBLE, shop.findViewById(R.id.buyA_tv_noData).getVisibility());
        tap(shop, R.id.buyA_gv_buy, 1);
        drive.idle(1);
        Spinner lease = (Spinner) shop.findViewById(R.id.detailAva_spinner);
        assertEquals(3, lease.getAdapter().getCount());
        assertEquals("7 days - 120 coins", lease.getAdapter().getItem(1));

        click(shop, R.id.detailAva_btn);
        // With no lease chosen the button only toasts.
        assertEquals("Select lease time first.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leasingAnAvatarTakesTheCoinsAndAddsItToMyList() {
        Activity shop = open("104", "Tono", R.id.proS_btnEdit, R.id.detailPs_lyout_buyAva);
        tap(shop, R.id.buyA_gv_buy, 0);
        drive.idle(1);
        ((Spinner) shop.findViewById(R.id.detailAva_spinner)).setSelection(1);
        click(shop, R.id.detailAva_btn);
        drive.idle(3);
        assertEquals("Cat ears is yours for 7 days.", ShadowToast.getTextOfLatestToast());
        assertEquals("450", new SiarankuUser(shop).getUsCN());
        AdapterView<?> mine = (AdapterView<?>) shop.findViewById(R.id.buyA_gv_myAv);
        assertEquals(1, mine.getAdapter().getCount());
        View row = mine.getAdapter().getView(0, null, mine);
        assertEquals("Cat ears", ((TextView) row.findViewById(R.id.drawerAv_tv_name)).getText().toString());
        // The end time is 16 characters long, the length of a stamp such as 2030-01-01 00:00.
        assertEquals(16, ((TextView) row.findViewById(R.id.drawerAv_tv_endtime)).getText().length());
    }

    @Test
    public void activatingAnOwnedAvatarGivesItTheCheckMark() {
        Activity shop = open("102", "Budi", R.id.proS_btnEdit, R.id.detailPs_lyout_buyAva);
        AdapterView<?> mine = (AdapterView<?>) shop.findViewById(R.id.buyA_gv_myAv);
        // User 102 already owns an avatar; tapping it turns the detail button into Activate.
        tap(shop, R.id.buyA_gv_myAv, 0);
        assertEquals("Activate Avatar", text(shop, R.id.detailAva_btn));
        click(shop, R.id.detailAva_btn);
        drive.idle(3);
        assertEquals("Avatar activated.", ShadowToast.getTextOfLatestToast());
        ImageView ok = (ImageView) mine.getAdapter().getView(0, null, mine).findViewById(R.id.drawerAv_ic_ok);
        // After activation the row's check icon must come from img_ic_ok.
        assertEquals(R.drawable.img_ic_ok, shadowOf(ok.getDrawable()).getCreatedFromResId());
    }

    // ------------------------------------------------------------------ redeem

    @Test
    public void redeemShowsTheGoldAndTheTwoOptionLists() {
        Activity redeem = open("102", "Budi", R.id.proS_lyout_myIcm);
        // User 102's seeded gold, and two options in each list.
        assertEquals("250", text(redeem, R.id.redeemC_tv_nGold));
        assertEquals(2, ((AdapterView<?>) redeem.findViewById(R.id.redeemC_lv_coin)).getAdapter().getCount());
        assertEquals(2, ((AdapterView<?>) redeem.findViewById(R.id.redeemC_lv_cash)).getAdapter().getCount());
    }

    @Test
    public void redeemToCoinsChecksTheTargetAndMovesGoldToCoins() {
        Activity redeem = open("102", "Budi", R.id.proS_lyout_myIcm);
        click(redeem, R.id.redeemC_Coin);
        tap(redeem, R.id.redeemC_lv_coin, 0);
        type(redeem, R.id.confRdmCn_ed_userID, "102");
        // Check looks up the typed ID and shows that user's name before any redeem.
        click(redeem, R.id.confRdmCn_btnCheck);
        drive.idle(2);
        assertEquals("Budi", text(redeem, R.id.confRdmCn_tv_userName));

        click(redeem, R.id.confRdmCn_btnRedeem);
        drive.idle(2);
        // The first coin option takes 100 gold: 250 becomes 150.
        assertEquals("150", text(redeem, R.id.redeemC_tv_nGold));
        assertEquals("140", new SiarankuUser(redeem).getUsCN());
        assertEquals(View.GONE, redeem.findViewById(R.id.confRdmCn_root).getVisibility());

        // again, with Back pressed while the request is sent: the confirmation closes at once
        tap(redeem, R.id.redeemC_lv_coin, 0);
        type(redeem, R.id.confRdmCn_ed_userID, "102");
        click(redeem, R.id.confRdmCn_btnRedeem);
        // Back right after sending closes the form, yet the reply is still applied: 150 becomes
        // 50.
        redeem.onBackPressed();
        drive.idle(2);
        assertEquals("50", text(redeem, R.id.redeemC_tv_nGold));
    }

    @Test
    public void redeemToCashRecordsTheBankRequestAndTakesTheGold() throws Exception {
        Activity redeem = open("102", "Budi", R.id.proS_lyout_myIcm);
        click(redeem, R.id.redeemC_Cash);
        tap(redeem, R.id.redeemC_lv_cash, 0);
        ((Spinner) redeem.findViewById(R.id.confRdmCh_ed_bankNme)).setSelection(1);
        type(redeem, R.id.confRdmCh_ed_bankBranch, "Jakarta");
        type(redeem, R.id.confRdmCh_ed_bankAccNumber, "1234567890");
        type(redeem, R.id.confRdmCh_ed_bankAccName, "Budi");
        click(redeem, R.id.confRdmCh_btnRedeem);
        drive.idle(2);
        // The first cash option takes 200 gold: 250 becomes 50.
        assertEquals("Your request for Rp 20.000 is recorded.", ShadowToast.getTextOfLatestToast());
        assertEquals("50", text(redeem, R.id.redeemC_tv_nGold));

        // again, with Back pressed while the request is sent: the form closes at once
        server.RoomTest.seed(backend).getJSONArray("users").getJSONObject(1).put("gold", 300);
        tap(redeem, R.id.redeemC_lv_cash, 0);
        ((Spinner) redeem.findViewById(R.id.confRdmCh_ed_bankNme)).setSelection(1);
        type(redeem, R.id.confRdmCh_ed_bankAccNumber, "1234567890");
        type(redeem, R.id.confRdmCh_ed_bankAccName, "Budi");
        click(redeem, R.id.confRdmCh_btnRedeem);
        redeem.onBackPressed();
        drive.idle(2);
        assertEquals("100", text(redeem, R.id.redeemC_tv_nGold));
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void classProductSortsRowsByChannelAndDropsOtherNames() throws Exception {
        ClassProduct product = new ClassProduct(RuntimeEnvironment.getApplication());
        JSONArray rows = new JSONArray("[{\"prd_id\":\"koin90\",\"prd_prc\":\"Rp 10.000\",\"prd_cn\":\"90\",\"prd_dcn\":\"90 coins\"}]");
        // parse files rows under the channel it is given; the name match is case-sensitive, so
        // "Google" adds nothing and the first list keeps one row.
        product.parse(rows, "google");
        product.parse(rows, "Google");
        product.parse(rows, "telin");
        assertEquals(1, product.getListGoogle().size());
        assertEquals("koin90", product.getListGoogle().get(0).getId());
        assertEquals("Rp 10.000", product.getListGoogle().get(0).getPrice());
        assertEquals("90 coins", product.getListTelin().get(0).getDesc());
        assertEquals(0, product.getListXL().size());
    }

    @Test
    public void classAvatarReadsBothListsOrNone() throws Exception {
        ClassAvatar ava = new ClassAvatar(RuntimeEnvironment.getApplication());
        // The owned list keeps the row's "y" status, while the shop list reports "N" even though
        // its row said "y".
        ava.parse(new JSONObject("{\"ava_my\":[{\"ava_id\":\"2\",\"ava_name\":\"Crown\",\"ava_endtime\":\"2030-01-01 00:00\",\"ava_stt\":\"y\"}],"
                + "\"ava_buy\":[{\"ava_id\":\"1\",\"ava_name\":\"Cat ears\",\"ava_stt\":\"y\"}]}"));
        assertEquals("y", ava.getListMyAvatars().get(0).getStatus());
        assertEquals("2030-01-01 00:00", ava.getListMyAvatars().get(0).getEndTime());
        assertEquals("N", ava.getListAllAvatars().get(0).getStatus());
        // An object with no ava_my leaves the shop list empty as well: both lists or none.
        ava.parse(new JSONObject("{\"ava_buy\":[{\"ava_id\":\"1\"}]}"));
        assertEquals(0, ava.getListAllAvatars().size());
    }

    @Test
    public void classRedeemReadsTheCoinAndCashOptionsOrNone() throws Exception {
        ClassRedeem rdm = new ClassRedeem(RuntimeEnvironment.getApplication());
        rdm.parse(new JSONObject("{\"redeem_nme_cn\":[{\"redeem_gld\":\"100\",\"redeem_shw_gld\":\"100 coins\"}],"
                + "\"redeem_nme_ch\":[{\"redeem_gld\":\"200\",\"redeem_shw_gld\":\"Rp 20.000\"}]}"));
        assertEquals("100", rdm.getListRedeemCoin().get(0).getGold());
        assertEquals("Rp 20.000", rdm.getListRedeemCash().get(0).getShowTxt());
        // After a reply with an empty coin list and no cash list, no coin option remains.
        rdm.parse(new JSONObject("{\"redeem_nme_cn\":[]}"));
        assertEquals(0, rdm.getListRedeemCoin().size());
    }

    @Test
    public void theDeveloperPayloadIsTheMd5OfUserSaltAndSku() throws Exception {
        // The payload is the MD5 hex of the user id, the fixed salt and the SKU, joined in that
        // order.
        assertEquals("eaa52e49324bba36964185fd2ea3daa0", Md5.encode("101" + "siarankuiab3" + "koin90"));
    }
}
