/*
 * Lets a signed-in user top up a coin balance, either through Play in-app billing driven by
 * IabHelper or through several server-side payment channels, each shown as a collapsible product
 * list. onCreate binds views, sizes them from the screen, starts billing setup and posts one
 * request whose reply fills all seven lists. Tapping a Play product launches the purchase flow,
 * and its consume callback posts the purchase JSON to the server. Tapping any other product posts
 * a channel request, and the JSON reply may update the balance or open a web page, a phone-number
 * dialog, a voucher form or an OTP dialog. The params string, the loader overlay and the
 * main-thread handler are shared by every request.
 */
package com.solrerio.siaranku.com.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.ion.Ion;
import com.solrerio.siaranku.com.R;
import com.solrerio.siaranku.com.adapters.PrdAdapter;
import com.solrerio.siaranku.com.caches.SiarankuConfiguration;
import com.solrerio.siaranku.com.caches.SiarankuUser;
import com.solrerio.siaranku.com.interfaces.HttpPoleHandler;
import com.solrerio.siaranku.com.models.ClassDictionary;
import com.solrerio.siaranku.com.models.ClassGooglePurchase;
import com.solrerio.siaranku.com.models.ClassProduct;
import com.solrerio.siaranku.com.models.Encrypt;
import com.solrerio.siaranku.com.models.FontBank;
import com.solrerio.siaranku.com.models.HttpPole;
import com.solrerio.siaranku.com.models.ImsiCollector;
import com.solrerio.siaranku.com.models.Md5;
import com.solrerio.siaranku.com.models.OpenAppRate;
import com.solrerio.siaranku.com.models.SizeScreen;
import com.solrerio.siaranku.com.util.IabHelper;
import com.solrerio.siaranku.com.util.IabResult;
import com.solrerio.siaranku.com.util.Inventory;
import com.solrerio.siaranku.com.util.Purchase;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single activity acts as the click listener and item-click listener for every channel header,
 * dialog backdrop and product list. onClick and onItemClick choose what to do by switching on the
 * view id, so a new header or list needs its own case there as well as a listener registered in
 * onCreate.
 */
@SuppressWarnings("deprecation")
public class BuyCoinS extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    //element main
    Button                    getPnCancel;
    /**
     * The getPn views form the phone-number dialog used by the telin and xl lists. Their Ok and
     * Cancel listeners are attached in showGetPhoneNumber each time a product is chosen, not in
     * onCreate, so each listener captures the tariff id of the product that opened the dialog.
     */
    Button                    getPnOk;
    /**
     * There is one ListView per payment channel. Each gets its adapter only after initProduct's
     * request succeeds, and onItemClick reads a tapped position from the same ClassProduct list
     * that built the adapter, so positions always line up.
     */
    ListView                  LvGoogle;
    ListView                  LvIndomog;
    ListView                  LvTelin;
    ListView                  LvSmartfren;
    ListView                  LvTelkomsel;
    ListView                  LvUnipin;
    ListView                  LvXL;
    EditText                  getPnEd;
    /**
     * These are the views of the voucher form opened by showBuyIndomog. The buy and cancel
     * listeners set in onCreate are replaced there the first time the form opens.
     */
    Button                    buyIndomogBtnBuy;
    Button                    buyIndomogBtnCancel;
    EditText                  buyIndomogEdEmail;
    EditText                  buyIndomogEdKdVoucher;
    EditText                  buyIndomogEdName;
    LinearLayout              buyIndomogMain;
    LinearLayout              buyIndomogRoot;
    TextView                  buyIndomogText1;
    TextView                  buyIndomogText2;
    TextView                  buyIndomogText3;
    RelativeLayout            getPnRoot;
    LinearLayout              getPnMain;
    /**
     * The loader is an overlay made visible at the start of every server request and hidden in
     * each reply path. onCreate gives it a click listener while onClick has no case for it, so a
     * tap on it is consumed and does nothing.
     */
    RelativeLayout            loader;
    ImageButton               btnBack;
    LinearLayout              googlePay;
    LinearLayout              indomogPay;
    LinearLayout              unipinPay;
    LinearLayout              smartfrenPay;
    LinearLayout              telinPay;
    LinearLayout              telkomselPay;
    LinearLayout              xlPay;
    /**
     * These are the arrow icons beside each channel header, and the open and close methods swap
     * their drawables. Going by setViewSize and the open methods, down1 is Google, down2
     * smartfren, down3 telkom, down4 xl, down5 unipin, down6 indomog and down7 telin.
     */
    ImageView                 down1;
    ImageView                 ivLoader;
    ImageView                 down2;
    ImageView                 down3;
    ImageView                 down4;
    ImageView                 down5;
    ImageView                 down6;
    ImageView                 down7;
    ImageView                 icGoogle;
    ImageView                 icIndomog;
    ImageView                 icSmartfren;
    ImageView                 icTelin;
    ImageView                 icTelkomsel;
    ImageView                 icUnipin;
    ImageView                 icXL;
    Activity                  activity;
    /**
     * There is one PrdAdapter per list, and all are built together in initProduct's success
     * branch. Until that reply arrives they are null and the lists stay empty.
     */
    PrdAdapter                adapterGoogle;
    PrdAdapter                adapterTelin;
    PrdAdapter                adapterSmartfren;
    PrdAdapter                adapterTelkomsel;
    PrdAdapter                adapterUnipin;
    PrdAdapter                adapterIndomog;
    PrdAdapter                adapterXL;
    Context                   context;
    /**
     * The handler is created in onCreate on the main thread, so every Runnable posted through it
     * runs on the UI thread and may change views. The delays used across the class are 280, 500,
     * 1000, 1500 and 2500 ms.
     */
    Handler                   handler;
    Resources                 ress;
    /**
     * This is the screen size in pixels, filled by setViewSize and passed to every PrdAdapter.
     * onCreate calls setViewSize before initProduct, so the value is set before any adapter is
     * built.
     */
    Point                     screenSize;
    /**
     * This one request body is reused by every server call. Each method rebuilds it right before
     * posting, so it only ever holds the most recent request.
     */
    String                    params;
    TextView                  titleToolbar;
    TextView                  tvAccBalance;
    TextView                  tvGoogle;
    TextView                  tvIndomog;
    TextView                  tvNCoin;
    TextView                  tvSmartfren;
    TextView                  tvTelin;
    TextView                  tvTelkomsel;
    TextView                  tvUnipin;
    TextView                  tvXL;
    RelativeLayout            lyoutHead;
    SiarankuConfiguration     config;
    SiarankuUser              userSession;
    RelativeLayout            lyoutToolbar;
    WebView                   webOpen;
    ClassDictionary           dics;
    /**
     * product holds the parsed product lists, keyed by the names passed to parse in initProduct.
     * onItemClick and the adapters both use its list getters.
     */
    ClassProduct              product;
    Button                    otpSubmit;
    Button                    otpCancel;
    /**
     * These are the views of the OTP dialog shown after buyTelinItem succeeds. Its submit and
     * cancel listeners are set in showOtpTelin, and tapping otpRoot hides it through onClick.
     */
    EditText                  edOtp;
    LinearLayout              otpMain;
    RelativeLayout            otpRoot;
    /**
     * This holds the transaction id returned by buyTelinItem and sent back by sendOtp, which links
     * the two steps of a telin purchase. It is reset to an empty string when buyTelinItem's
     * request fails or its reply asks for relogin.
     */
    String                    trxTelinId = "";
    //for play billing
    final String                             TAG = getClass().getSimpleName();
    /**
     * This is the payload hash made by generatePayload for the latest purchase launched in this
     * activity instance. verifyDeveloperPayload compares each purchase's payload with it, both
     * after a purchase and during inventory queries.
     */
    String                                   devPayload;
    IabHelper                                mHelper;
    /**
     * This request code is passed to launchPurchaseFlow. onActivityResult reads the returned
     * purchase extras only when this code comes back.
     */
    final int                                RC_PURCHASE_REQUEST = 1001;

    /**
     * Runs when the Play purchase flow ends. A failure whose message contains "Item Already Owned"
     * triggers a new inventory query, and that query's listener consumes and credits the owned
     * item. Any other failure only shows a toast. On success the purchase must pass
     * verifyDeveloperPayload, and then a recognised SKU is consumed so mConsumeFinishedListener
     * can report it to the server.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // This callback stops early when the helper reference is null. The other billing
            // callbacks in this class make the same check.
            if (mHelper == null) return;

            if (result.isFailure()) {
                if(result.getMessage().contains("Item Already Owned")){
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                } else {
                    Toast.makeText(activity, "Pembelian item gagal", Toast.LENGTH_SHORT).show();
                }
                return;
            }

            // A purchase whose payload differs from devPayload is not consumed and no server call
            // is made for it. complain shows the reason in a dialog.
            if (!verifyDeveloperPayload(purchase)) {
                complain("Error purchasing. Authenticity verification failed.");
                return;
            }

            Log.d(TAG, "Purchase successful.");
            // Every SKU in this chain takes the same path, consumeAsync followed by
            // mConsumeFinishedListener. A SKU that matches none of these resources or the literal
            // "koin800" is left owned and unconsumed.
            if (purchase.getSku().equals(ress.getString(R.string.SKU_40))) {
                Log.d(TAG, "Purchase is gas. Starting gas consumption.");
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            } else if (purchase.getSku().equals(ress.getString(R.string.SKU_90))) {
                Log.d(TAG, "Purchase is gas. Starting gas consumption.");
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            } else if (purchase.getSku().equals(ress.getString(R.string.SKU_115))) {
                Log.d(TAG, "Purchase is gas. Starting gas consumption.");
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            } else if (purchase.getSku().equals(ress.getString(R.string.SKU_250))) {
                Log.d(TAG, "Purchase is gas. Starting gas consumption.");
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            } else if (purchase.getSku().equals(ress.getString(R.string.SKU_350))) {
                Log.d(TAG, "Purchase is gas. Starting gas consumption.");
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            } else if (purchase.getSku().equals(ress.getString(R.string.SKU_650))) {
                Log.d(TAG, "Purchase is gas. Starting gas consumption.");
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            } else if (purchase.getSku().equals(ress.getString(R.string.SKU_1350))) {
                Log.d(TAG, "Purchase is gas. Starting gas consumption.");
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            } else if (purchase.getSku().equals(ress.getString(R.string.SKU_1750))) {
                Log.d(TAG, "Purchase is gas. Starting gas consumption.");
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            } else if (purchase.getSku().equals(ress.getString(R.string.SKU_3750))) {
                Log.d(TAG, "Purchase is gas. Starting gas consumption.");
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            } else if (purchase.getSku().equals(ress.getString(R.string.SKU_5500))) {
                Log.d(TAG, "Purchase is gas. Starting gas consumption.");
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            } else if (purchase.getSku().equals(ress.getString(R.string.SKU_8000))) {
                Log.d(TAG, "Purchase is gas. Starting gas consumption.");
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            } else if (purchase.getSku().equals("koin800")) {
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);

            }


        }
    };


    /**
     * Runs after consumeAsync finishes. On success it maps the SKU to a coin count string, and for
     * any recognised SKU it reports the purchase's original JSON to the server through
     * updateCoinUser. A failed consume shows an error dialog and sends nothing.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {

            // This callback and the logging lines below only log the purchase and result fields
            // and change no state. Removing them does not affect crediting.
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            Log.d(TAG, "original JSON       : " + purchase.getOriginalJson());
            Log.d(TAG, "developer payload   : " + purchase.getDeveloperPayload());
            Log.d(TAG, "item type           : " + purchase.getItemType());
            Log.d(TAG, "order id            : " + purchase.getOrderId());
            Log.d(TAG, "package Name        : " + purchase.getPackageName());
            Log.d(TAG, "signature           : " + purchase.getSignature());
            Log.d(TAG, "sku                 : " + purchase.getSku());
            Log.d(TAG, "token               : " + purchase.getToken());
            Log.d(TAG, "pruchase state      : " + purchase.getPurchaseState());
            Log.d(TAG, "pruchase time       : " + purchase.getPurchaseTime());

            Log.d(TAG, "iabREsult get message  : " + result.getMessage());
            Log.d(TAG, "iabREsult get response : " + result.getResponse());
            Log.d(TAG, "iabREsult is success   : " + result.isSuccess());
            Log.d(TAG, "iabREsult is failure   : " + result.isFailure());


            if (result.isSuccess()) {

                // The same SKU resources used in mPurchaseFinishedListener are compared again
                // here. A SKU added there must also be added here, or koin stays "0" and nothing
                // is sent. For example, a purchase whose SKU equals the R.string.SKU_250 value
                // sets koin to "250".
                String myPurchase = purchase.getSku();
                String koin = "0";
                Log.d(TAG, "Consumption successful. Provisioning.");

                if (myPurchase.equals(ress.getString(R.string.SKU_40))) {
                    koin = "40";
                } else if (myPurchase.equals(ress.getString(R.string.SKU_90))) {
                    koin = "90";
                } else if (myPurchase.equals(ress.getString(R.string.SKU_115))) {
                    koin = "115";
                } else if (myPurchase.equals(ress.getString(R.string.SKU_250))) {
                    koin = "250";
                } else if (myPurchase.equals(ress.getString(R.string.SKU_350))) {
                    koin = "350";
                } else if (myPurchase.equals(ress.getString(R.string.SKU_650))) {
                    koin = "650";
                } else if (myPurchase.equals(ress.getString(R.string.SKU_1350))) {
                    koin = "1350";
                } else if (myPurchase.equals(ress.getString(R.string.SKU_1750))) {
                    koin = "1750";
                } else if (myPurchase.equals(ress.getString(R.string.SKU_3750))) {
                    koin = "3750";
                } else if (myPurchase.equals(ress.getString(R.string.SKU_5500))) {
                    koin = "5500";
                } else if (myPurchase.equals(ress.getString(R.string.SKU_8000))) {
                    koin = "8000";
                } else if (myPurchase.equals("koin800")) {
                    koin = "8000";
                }

                // koin stays "0" only when no branch above matched. The request below carries only
                // the original purchase JSON, not koin, so koin decides only whether that request
                // is made.
                if (koin.equals("0")) {

                    Log.d(TAG, "Koin 0");

                } else {
                    Log.d(TAG, "Koin != 0");
                    ClassGooglePurchase item = new ClassGooglePurchase();
                    item.setUid(userSession.getUsID());
                    item.setKoin(koin);
                    item.setOriJson(purchase.getOriginalJson());
                    item.setMsg(result.getMessage());
                    item.setResp("" + result.getResponse());
                    item.setIsS("" + result.isSuccess());
                    item.setIsF("" + result.isFailure());
                    item.setpTime("" + purchase.getPurchaseTime());
                    item.setSku(purchase.getSku());
                    item.setSign(purchase.getSignature());

                    // The purchase is already consumed at this point, so this request is the only
                    // record handed to the server. If it fails, the onPoleFailed toast is all the
                    // user sees.
                    updateCoinUser(purchase.getOriginalJson());

                }
            } else {
                // complain logs the result and shows it in a dialog. A purchase that failed to
                // consume stays owned, and the inventory query run at setup or after an "Item
                // Already Owned" failure will try it again.
                complain("Error while consuming: " + result);
            }

            Log.d(TAG, "End consumption flow.");
        }
    };

    /**
     * This listener is assigned inside initHelper after startSetup is called. The setup callback
     * reads this field only when it runs, so the assignment must stay in place before setup can
     * complete.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener;

    /**
     * Binds the views and registers their listeners, applies fonts, then runs the init steps in
     * the order below. setViewSize must come before initProduct, because the adapters built in
     * initProduct's reply take screenSize.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_coin_s);


        // activity is used for dialogs, toasts, billing and drawables. context is the application
        // context, used for resources, fonts and the configuration, user and product objects.
        activity        = BuyCoinS.this;
        context         = activity.getApplicationContext();
        ress            = context.getResources();
        config          = new SiarankuConfiguration(context);
        userSession     = new SiarankuUser(context);
        product         = new ClassProduct(context);
        handler         = new Handler();
        // dics is read only when the launching intent carries extras, and otherwise it stays null.
        // The methods shown here never read it.
        if (getIntent().getExtras() != null) {
            dics        = (ClassDictionary) getIntent().getSerializableExtra(ress.getString(R.string.pass_dcs));
        }

        lyoutToolbar                =(RelativeLayout) findViewById(R.id.buyC_toolbar);
        titleToolbar                =(TextView) findViewById(R.id.buyC_tv_header);
        btnBack                     =(ImageButton) findViewById(R.id.buyC_btn_bck);
        loader                      =(RelativeLayout) findViewById(R.id.loader_root);
        ivLoader                    =(ImageView) findViewById(R.id.loader_img);

        loader.setOnClickListener(this);
        lyoutHead                   =(RelativeLayout) findViewById(R.id.buyC_lyout_head);
        tvNCoin                     =(TextView) findViewById(R.id.buyC_tv_nCoin);
        tvAccBalance                =(TextView) findViewById(R.id.buyC_tv_accBalance);
        googlePay                   =(LinearLayout) findViewById(R.id.buyC_google);
        tvGoogle                    =(TextView) findViewById(R.id.buyC_tv_google);
        icGoogle                    =(ImageView) findViewById(R.id.buyC_ic_google);
        down1                       =(ImageView) findViewById(R.id.buyC_down1);
        LvGoogle                    =(ListView) findViewById(R.id.buyC_lv_google);
        unipinPay                   =(LinearLayout) findViewById(R.id.buyC_unipin);
        tvUnipin                    =(TextView) findViewById(R.id.buyC_tv_unipin);
        icUnipin                    =(ImageView) findViewById(R.id.buyC_ic_unipin);
        down5                       =(ImageView) findViewById(R.id.buyC_down5);
        LvUnipin                    =(ListView) findViewById(R.id.buyC_lv_unipin);
        // Each channel header toggles its list through onClick, and each list routes taps to
        // onItemClick. The same pattern repeats for the other channels below.
        unipinPay.setOnClickListener(this);
        LvUnipin.setOnItemClickListener(this);
        indomogPay                  =(LinearLayout) findViewById(R.id.buyC_indomog);
        tvIndomog                   =(TextView) findViewById(R.id.buyC_tv_indomog);
        icIndomog                   =(ImageView) findViewById(R.id.buyC_ic_indomog);
        down6                       =(ImageView) findViewById(R.id.buyC_down6);
        LvIndomog                   =(ListView) findViewById(R.id.buyC_lv_indomog);
        indomogPay.setOnClickListener(this);
        LvIndomog.setOnItemClickListener(this);
        // These are the voucher form's views. Their fonts are set here because they are not
        // covered by the font block near the end of onCreate.
        buyIndomogRoot              =(LinearLayout) findViewById(R.id.buyIndomog_root);
        buyIndomogMain              =(LinearLayout) findViewById(R.id.buyIndomog_main);
        buyIndomogText1             =(TextView) findViewById(R.id.buyIndomog_tv1);
        buyIndomogText2             =(TextView) findViewById(R.id.buyIndomog_tv2);
        buyIndomogText3             =(TextView) findViewById(R.id.buyIndomog_tv3);
        buyIndomogEdName            =(EditText) findViewById(R.id.buyIndomog_ed_name);
        buyIndomogEdEmail           =(EditText) findViewById(R.id.buyIndomog_ed_email);
        buyIndomogEdKdVoucher       =(EditText) findViewById(R.id.buyIndomog_ed_kdVoucher);
        buyIndomogBtnBuy            =(Button) findViewById(R.id.buyIndomog_btnBuy);
        buyIndomogBtnCancel         =(Button) findViewById(R.id.buyIndomog_btnCancel);
        buyIndomogText1.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_r)));
        buyIndomogText2.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_r)));
        buyIndomogText3.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_r)));
        buyIndomogEdName.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_r)));
        buyIndomogEdEmail.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_r)));
        buyIndomogEdKdVoucher.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_r)));
        // Tapping buyIndomogRoot closes the form through onClick's buyIndomog_root case.
        buyIndomogRoot.setOnClickListener(this);
        // These two listeners send clicks to onClick, which has no case for either button.
        // showBuyIndomog replaces both with its own listeners each time the form opens.
        buyIndomogBtnBuy.setOnClickListener(this);
        buyIndomogBtnCancel.setOnClickListener(this);



        webOpen                     =(WebView) findViewById(R.id.buyC_webview);
        // JavaScript and DOM storage are enabled, and pages load from the cache when it holds
        // them, otherwise from the network. The web view shows the page URLs returned by
        // buyTelkomItem and buyUnipinItem, and onBackPressed hides it.
        WebSettings defaultSetting  =  webOpen.getSettings();
        defaultSetting.setJavaScriptEnabled(true);
        webOpen.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webOpen.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webOpen.getSettings().setAppCacheEnabled(true);
        webOpen.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        defaultSetting.setDomStorageEnabled(true);
        defaultSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        defaultSetting.setUseWideViewPort(true);
        defaultSetting.setEnableSmoothTransition(true);
        webOpen.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                String message = "SSL Certificate error.";
                switch (error.getPrimaryError()) {
                    case SslError.SSL_UNTRUSTED:
                        message = "The certificate authority is not trusted.";
                        handler.cancel();
                        break;
                    case SslError.SSL_EXPIRED:
                        message = "The certificate has expired.";
                    case SslError.SSL_IDMISMATCH:
                        message = "The certificate Hostname mismatch.";
                    case SslError.SSL_NOTYETVALID:
                        message = "The certificate is not yet valid.";
                    default:
                        handler.cancel();
                        break;
                }

                Log.d(TAG, "onReceivedSslError: "+message);

            }
        });
        // The back button, the Google header and the Google list are registered here rather than
        // next to their view lookups. They behave the same as the other channels.
        btnBack.setOnClickListener(this);
        googlePay.setOnClickListener(this);
        LvGoogle.setOnItemClickListener(this);

        smartfrenPay                =(LinearLayout) findViewById(R.id.buyC_smartfren);
        tvSmartfren                 =(TextView) findViewById(R.id.buyC_tv_smartfren);
        icSmartfren                 =(ImageView) findViewById(R.id.buyC_ic_smartfren);
        down2                       =(ImageView) findViewById(R.id.buyC_down2);
        LvSmartfren                 =(ListView) findViewById(R.id.buyC_lv_smartfren);
        smartfrenPay.setOnClickListener(this);
        LvSmartfren.setOnItemClickListener(this);

        telkomselPay                =(LinearLayout) findViewById(R.id.buyC_telkom);
        tvTelkomsel                 =(TextView) findViewById(R.id.buyC_tv_telkom);
        icTelkomsel                 =(ImageView) findViewById(R.id.buyC_ic_telkom);
        down3                       =(ImageView) findViewById(R.id.buyC_down3);
        LvTelkomsel                 =(ListView) findViewById(R.id.buyC_lv_telkom);

        // The OTP dialog views are looked up here so that setViewSize can size them. Their button
        // listeners come later, from showOtpTelin.
        otpRoot                     =(RelativeLayout) findViewById(R.id.buyTelin_root);
        otpMain                     =(LinearLayout) findViewById(R.id.buyTelin_main);
        edOtp                       =(EditText) findViewById(R.id.buyTelin_ed_otp);
        otpSubmit                   =(Button) findViewById(R.id.buyTelin_ok);
        otpCancel                   =(Button) findViewById(R.id.buyTelin_cancel);

        telkomselPay.setOnClickListener(this);
        LvTelkomsel.setOnItemClickListener(this);
        // otpRoot has a case in onClick that hides it, so tapping it dismisses the OTP dialog
        // without clearing the field.
        otpRoot.setOnClickListener(this);

        telinPay                     =(LinearLayout) findViewById(R.id.buyC_telin);
        tvTelin                      =(TextView) findViewById(R.id.buyC_tv_telin);
        icTelin                      =(ImageView) findViewById(R.id.buyC_ic_telin);
        down7                        =(ImageView) findViewById(R.id.buyC_down7);
        LvTelin                      =(ListView) findViewById(R.id.buyC_lv_telin);
        telinPay.setOnClickListener(this);
        LvTelin.setOnItemClickListener(this);


        xlPay                       =(LinearLayout) findViewById(R.id.buyC_xl);
        tvXL                        =(TextView) findViewById(R.id.buyC_tv_xl);
        icXL                        =(ImageView) findViewById(R.id.buyC_ic_xl);
        down4                       =(ImageView) findViewById(R.id.buyC_down4);
        LvXL                        =(ListView) findViewById(R.id.buyC_lv_xl);
        getPnRoot                   =(RelativeLayout) findViewById(R.id.getPN_root);
        getPnMain                   =(LinearLayout) findViewById(R.id.getPN_main);
        getPnEd                     =(EditText) findViewById(R.id.getPn_ed_phoneNumber);
        getPnCancel                 =(Button) findViewById(R.id.getPN_cancel);
        getPnOk                     =(Button) findViewById(R.id.getPN_ok);
        xlPay.setOnClickListener(this);
        LvXL.setOnItemClickListener(this);
        // getPnRoot has no case in onClick, so this listener only makes it consume taps. The
        // dialog closes through its Cancel button, the back key or a successful request.
        getPnRoot.setOnClickListener(this);


        // Headers, buttons and the coin count use the bold font, while the balance label and the
        // phone field use the regular one. Each call fetches the typeface from FontBank by its
        // resource name.
        titleToolbar                .setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_b)));
        getPnCancel                 .setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_b)));
        getPnOk                     .setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_b)));
        tvNCoin                     .setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_b)));
        tvGoogle                    .setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_b)));
        tvSmartfren                 .setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_b)));
        tvTelkomsel                 .setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_b)));
        tvUnipin                    .setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_b)));
        tvXL                        .setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_b)));
        tvAccBalance                .setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_r)));
        getPnEd                     .setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_r)));

        // initHelper starts asynchronous billing setup and initProduct posts the product request,
        // so both finish after onCreate returns. initLoader must run before any request shows the
        // loader, so the GIF is already loading.
        initHelper();
        setTextFromDics();
        setViewSize();
        initLoader();
        initAct();
        initProduct();

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Passes the result to IabHelper first. When IabHelper reports it handled the result, this
     * method only parses and logs the purchase extras, and crediting happens through
     * mPurchaseFinishedListener and mConsumeFinishedListener, not here. Results it does not handle
     * go to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (mHelper == null) {
            Log.d("inAppPurchase" , "mHelper null");
        } else if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
            Log.d(TAG, "onActivityResult not handled by IABUtil, handle ourself");
        } else {

            if (requestCode == RC_PURCHASE_REQUEST) {
                // RESPONSE_CODE defaults to 0 when the extra is absent. Both string extras may be
                // null, and each is parsed only when present.
                int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

                Log.i("inAppPurchase" , "response Code : " + responseCode);


                JSONObject purchaseJson = null;
                JSONObject signatureJson = null;

                String sku = "";
                try {
                    if (purchaseData != null) {
                        purchaseJson = new JSONObject(purchaseData);
                    }
                    if (dataSignature != null) {
                        signatureJson = new JSONObject(dataSignature);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loader.setVisibility(View.GONE);
                }

                // This builds one log line, and a value that is missing or failed to parse is
                // logged as an empty quoted string.
                String msgLog = "responseCode : " + responseCode;
                if (purchaseJson == null) {
                    msgLog += ", purchaseData : \"\"";
                } else {
                    msgLog += ", purchaseData : " + purchaseJson.toString();
                }
                if (signatureJson == null) {
                    msgLog += ", dataSignature : \"\"";
                } else {
                    msgLog += ", dataSignature : " + signatureJson.toString();
                }
                Log.d(TAG, "onActivityResult: msgLog : " + msgLog);

                // On RESULT_OK only productId is read, for logging; a missing key throws
                // JSONException, and the catch shows an alert and hides the loader. Any other
                // result code is only logged.
                if (resultCode == RESULT_OK) {
                    Log.i("inAppPurchase", "result code : OK");

                    try {
                        if (purchaseJson != null) {
                            sku = purchaseJson.getString("productId");
                        }
                        Log.i("inAppPurchase" , "You have bought the " + sku + ". Excellent choice, adventurer!");

                    } catch (JSONException e) {
                        alert("Failed to parse purchase data. :, " + e.getMessage());
                        e.printStackTrace();
                        loader.setVisibility(View.GONE);
                    }
                } else {
                    Log.i("inAppPurchase", "result code : NOT_OK");
                }
            }

            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    /**
     * Back closes the topmost overlay first, checking in this order: voucher form, web view,
     * phone-number dialog. Only when none of them is visible does it leave through back().
     */
    @Override
    public void onBackPressed() {
        if(buyIndomogRoot.getVisibility() == View.VISIBLE){
            hideBuyIndomog();
        } else if(webOpen.getVisibility() == View.VISIBLE){
            webOpen.setVisibility(View.GONE);
        } else if(getPnRoot.getVisibility() ==View.VISIBLE) {
            getPnRoot.setVisibility(View.GONE);
        }else{
            back();
        }
    }

    /**
     * A channel header collapses its list when the list is visible, and otherwise calls the
     * matching open method, which also collapses the other lists it checks. The back button
     * leaves, and the voucher and OTP backdrops close their dialogs. Views with no case here, such
     * as the loader and getPnRoot, do nothing.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.buyC_google:
                if(LvGoogle.getVisibility() == View.VISIBLE) {
                    closeGoogle();
                } else {
                    openGoogle();
                }
                break;

            case R.id.buyC_smartfren:
                if(LvSmartfren.getVisibility() == View.VISIBLE) {
                    closeSmartfren();
                } else {
                    openSmartfren();
                }
                break;
            case R.id.buyC_telkom:
                if(LvTelkomsel.getVisibility() == View.VISIBLE) {
                    closeTelkom();
                } else {
                    openTelkom();
                }
                break;
            case R.id.buyC_telin:
                if(LvTelin.getVisibility() == View.VISIBLE) {
                    closeTelin();
                } else {
                    openTelin();
                }
                break;
            case R.id.buyC_xl:
                if(LvXL.getVisibility() == View.VISIBLE) {
                    closeXL();
                } else {
                    openXL();
                }
                break;
            case R.id.buyC_unipin:
                if(LvUnipin.getVisibility() == View.VISIBLE) {
                    closeUnipin();
                } else {
                    openUnipin();
                }
                break;
            case R.id.buyC_indomog:
                if(LvIndomog.getVisibility() == View.VISIBLE) {
                    closeIndomog();
                } else {
                    openIndomog();
                }
                break;


            case R.id.buyC_btn_bck:
                back();
                break;

            case R.id.buyIndomog_root:
                hideBuyIndomog();
                break;
            case R.id.buyTelin_root:
                otpRoot.setVisibility(View.GONE);
                break;

        }

    }

    /**
     * Looks up the tapped product by position in the list that fed the adapter, then routes it by
     * channel. Google starts Play billing, smartfren posts with an encrypted IMSI, telkom and
     * unipin post at once, telin and xl first ask for a phone number, and indomog opens the
     * voucher form.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        switch (parent.getId()){

            case R.id.buyC_lv_google:
                ClassProduct google = product.getListGoogle().get(position);
                Log.d(TAG, "onItemClick: google id : "+google.getId());
                buyGoogleItem(google.getId());
                break;

            case R.id.buyC_lv_smartfren:
                ClassProduct smart = product.getListSmartfren().get(position);
                Log.d(TAG, "onItemClick: smart id : "+smart.getId());
                // The IMSI from ImsiCollector is passed through Encrypt.encrypt with two string
                // resources as its second and third arguments. The result is sent alongside the
                // tariff id.
                buySmartfrenItem(smart.getId(), Encrypt.encrypt(ImsiCollector.getImsiTelephony(context),
                                                        ress.getString(R.string.scrKyAes),ress.getString(R.string.ivKyAes)));
                break;
            case R.id.buyC_lv_telkom:
                ClassProduct telkom = product.getListTelkomsel().get(position);
                Log.d(TAG, "onItemClick: telkom id : "+telkom.getId());
                buyTelkomItem(telkom.getId());
                break;
            case R.id.buyC_lv_telin:
                ClassProduct telin = product.getListTelin().get(position);
                Log.d(TAG, "onItemClick: telkom id : "+telin.getId());
                // Telin and xl share the phone-number dialog. Which request it finally sends is
                // decided later from which of their lists is visible.
                showGetPhoneNumber(telin.getId());
                break;
            case R.id.buyC_lv_xl:
                ClassProduct xl = product.getListXL().get(position);
                Log.d(TAG, "onItemClick: telkom id : "+xl.getId());
                showGetPhoneNumber(xl.getId());
                break;
            case R.id.buyC_lv_unipin:
                ClassProduct unip = product.getListUnipin().get(position);
                Log.d(TAG, "onItemClick: telkom id : "+unip.getId());
                buyUnipinItem(unip.getId());
                break;
            case R.id.buyC_lv_indomog:
                ClassProduct idm = product.getListIndoMog().get(position);
                Log.d(TAG, "onItemClick: telkom id : "+idm.getId());
                // The voucher form is opened with empty fields, and its request carries the typed
                // name, email and voucher code.
                showBuyIndomog();

                break;
        }
    }

    /**
     * Creates the billing helper with the key resource, starts setup, and defines the inventory
     * listener that setup's callback uses. Setup failure shows an error dialog and no inventory
     * query is made.
     */
    private void initHelper(){

        Log.d(TAG, "Creating IAB helper.");
        // app-specific public key from the Play console, stored as a string resource
        String base64EncodedPublicKey;
        base64EncodedPublicKey = ress.getString(R.string.scr_gg_ky);
        mHelper = new IabHelper(activity, base64EncodedPublicKey);
        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(true);


        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d(TAG, "Starting setup.");
        // This callback runs after setup finishes, which is after mGotInventoryListener has been
        // assigned further down this method. It is therefore non-null when queryInventoryAsync
        // receives it.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    complain("Problem setting up in-app billing: " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });

        // Runs after an inventory query and consumes at most one owned purchase per query. It
        // checks the SKUs in the order SKU_40, SKU_90, SKU_115, SKU_250, SKU_350, SKU_650,
        // SKU_1350, SKU_1750, SKU_3750, SKU_5500, SKU_8000, then the literal "koin800". For
        // example, owning SKU_90 and SKU_250, both with matching payloads, consumes only SKU_90 on
        // this query.
        mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                Log.d(TAG, "Query inventory finished.");

                if (mHelper == null) return;

                // Is it a failure?
                if (result.isFailure()) {
                    // A failed query shows an error dialog and consumes nothing. Owned purchases
                    // wait for the next query.
                    complain("Failed to query inventory: " + result);
                    return;
                }

                Log.d(TAG, "Query inventory was successful.");

                // Consume the first owned coin purchase whose payload checks out.
                Purchase gas_40 = inventory.getPurchase(ress.getString(R.string.SKU_40));
                // A purchase is skipped both when it is absent and when its payload does not equal
                // devPayload. The chain then moves on to the next SKU.
                if ((gas_40 != null) && verifyDeveloperPayload(gas_40)) {
                    Log.d(TAG, "We have gas. Consuming it.");
                    mHelper.consumeAsync(inventory.getPurchase(ress.getString(R.string.SKU_40)), mConsumeFinishedListener);

                } else {
                    Purchase gas_90 = inventory.getPurchase(ress.getString(R.string.SKU_90));
                    if ((gas_90 != null) && verifyDeveloperPayload(gas_90)) {
                        Log.d(TAG, "We have gas. Consuming it.");
                        mHelper.consumeAsync(inventory.getPurchase(ress.getString(R.string.SKU_90)), mConsumeFinishedListener);

                    } else {
                        Purchase gas_115 = inventory.getPurchase(ress.getString(R.string.SKU_115));
                        if ((gas_115 != null) && verifyDeveloperPayload(gas_115)) {
                            Log.d(TAG, "We have gas. Consuming it.");
                            mHelper.consumeAsync(inventory.getPurchase(ress.getString(R.string.SKU_115)), mConsumeFinishedListener);

                        } else {
                            Purchase gas_250 = inventory.getPurchase(ress.getString(R.string.SKU_250));
                            if ((gas_250 != null) && verifyDeveloperPayload(gas_250)) {
                                Log.d(TAG, "We have gas. Consuming it.");
                                mHelper.consumeAsync(inventory.getPurchase(ress.getString(R.string.SKU_250)), mConsumeFinishedListener);

                            } else {
                                Purchase gas_350 = inventory.getPurchase(ress.getString(R.string.SKU_350));
                                if ((gas_350 != null) && verifyDeveloperPayload(gas_350)) {
                                    Log.d(TAG, "We have gas. Consuming it.");
                                    mHelper.consumeAsync(inventory.getPurchase(ress.getString(R.string.SKU_350)), mConsumeFinishedListener);

                                } else {
                                    Purchase gas_650 = inventory.getPurchase(ress.getString(R.string.SKU_650));
                                    if ((gas_650 != null) && verifyDeveloperPayload(gas_650)) {
                                        Log.d(TAG, "We have gas. Consuming it.");
                                        mHelper.consumeAsync(inventory.getPurchase(ress.getString(R.string.SKU_650)), mConsumeFinishedListener);

                                    } else {
                                        Purchase gas_1350 = inventory.getPurchase(ress.getString(R.string.SKU_1350));
                                        if ((gas_1350 != null) && verifyDeveloperPayload(gas_1350)) {
                                            Log.d(TAG, "We have gas. Consuming it.");
                                            mHelper.consumeAsync(inventory.getPurchase(ress.getString(R.string.SKU_1350)), mConsumeFinishedListener);

                                        } else {
                                            Purchase gas_1750 = inventory.getPurchase(ress.getString(R.string.SKU_1750));
                                            if ((gas_1750 != null) && verifyDeveloperPayload(gas_1750)) {
                                                Log.d(TAG, "We have gas. Consuming it.");
                                                mHelper.consumeAsync(inventory.getPurchase(ress.getString(R.string.SKU_1750)), mConsumeFinishedListener);

                                            } else {
                                                Purchase gas_3750 = inventory.getPurchase(ress.getString(R.string.SKU_3750));
                                                if ((gas_3750 != null) && verifyDeveloperPayload(gas_3750)) {
                                                    Log.d(TAG, "We have gas. Consuming it.");
                                                    mHelper.consumeAsync(inventory.getPurchase(ress.getString(R.string.SKU_3750)), mConsumeFinishedListener);

                                                } else {
                                                    Purchase gas_5500 = inventory.getPurchase(ress.getString(R.string.SKU_5500));
                                                    if ((gas_5500 != null) && verifyDeveloperPayload(gas_5500)) {
                                                        Log.d(TAG, "We have gas. Consuming it.");
                                                        mHelper.consumeAsync(inventory.getPurchase(ress.getString(R.string.SKU_5500)), mConsumeFinishedListener);

                                                    } else {
                                                        Purchase gas_8000 = inventory.getPurchase(ress.getString(R.string.SKU_8000));
                                                        if ((gas_8000 != null) && verifyDeveloperPayload(gas_8000)) {
                                                            Log.d(TAG, "We have gas. Consuming it.");
                                                            mHelper.consumeAsync(inventory.getPurchase(ress.getString(R.string.SKU_8000)), mConsumeFinishedListener);

                                                        } else {

                                                            Purchase koin800 = inventory.getPurchase("koin800");
                                                            if ((koin800 != null) && verifyDeveloperPayload(koin800)) {
                                                                Log.d(TAG, "We have gas. Consuming it.");
                                                                mHelper.consumeAsync(inventory.getPurchase("koin800"), mConsumeFinishedListener);

                                                            } else {

                                                                // This is reached when no owned purchase in the list
                                                                // passes both checks, and nothing is consumed.
                                                                Log.d(TAG, "purchase null");
                                                                Log.d(TAG, "Initial inventory query finished; enabling main UI.");
                                                            }


                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }


            }
        };

    }

    /**
     * Compares the purchase's payload with devPayload by string equality. A purchase passes only
     * when its payload equals the hash generatePayload stored for the latest launch in this
     * activity instance.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        Log.d(TAG, "payload device : " + devPayload);
        Log.d(TAG, "payload purchase : " + payload);
        return payload.equals(devPayload);
    }

    /**
     * Logs the message at error level and shows the same text in a dialog, prefixed with "Error:
     * ".
     */
    void complain(String message) {
        Log.e(TAG, "**** Siaranku Error: " + message);
        alert("Error: " + message);
    }

    /**
     * Builds a dialog with a single OK button that only dismisses it. It is built on activity
     * rather than the application context, because a dialog needs an activity window.
     */
    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(activity);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }

    /**
     * Hashes the user id, a fixed literal and the SKU with Md5.encode, stores the hash in
     * devPayload and returns it. For example, user id "7" and SKU "x" hash "7", then the literal,
     * then "x", joined with no separators. If the encoder throws, devPayload becomes an empty
     * string.
     */
    String generatePayload(String sku) {
        // identifies the purchase request; checked again in verifyDeveloperPayload
        try {
            devPayload = Md5.encode(userSession.getUsID()+"siarankuiab3"+sku);

        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            devPayload = "";
        }

        return devPayload;
    }

    /**
     * Starts the Play purchase flow for the SKU with RC_PURCHASE_REQUEST. generatePayload runs
     * while the arguments are evaluated, so devPayload is updated before the flow starts. The
     * result comes back through onActivityResult to mPurchaseFinishedListener.
     */
    private void buyGoogleItem(String sku){


        String requestSku = sku;

        mHelper.launchPurchaseFlow(activity, requestSku, RC_PURCHASE_REQUEST,
                mPurchaseFinishedListener, generatePayload(sku));


    }

    /**
     * Posts the smartfren request with its mode resource, session id, user id, token, language,
     * encrypted IMSI and tariff id to the URL in R.string.bau. The values are joined into the JSON
     * text directly, without quoting. The loader is shown until a reply path hides it.
     */
    private void buySmartfrenItem(String trfId, String imsii){
        loader.setVisibility(View.VISIBLE);
        params = "{\"mode\":\""+ress.getString(R.string.mode_a29)+"\"," +
                "\"sid\":\""+config.getSd()+"\"," +
                "\"uid\":\""+userSession.getUsID()+"\"," +
                "\"token\":\""+userSession.getUsTN()+"\"," +
                "\"lang\":\""+config.getLang()+"\"," +
                "\"imsi\":\""+imsii+"\"," +
                "\"tariff_id\":\""+trfId+"\"}";

        HttpPole.
                post(context,ress.getString(R.string.bau),params).
                responseHandler(new HttpPoleHandler() {
                    @Override
                    public void onPoleSuccess(String result) {
                        Log.d(TAG, "onPoleSuccess: update user coin : "+result);

                        try {
                            // optInt returns 0 for a missing or non-numeric field. A reply without
                            // the result field therefore falls into the result-0 branch, and one
                            // without arp_ec reaches the final else.
                            final JSONObject obj = new JSONObject(result);
                            if(obj.optInt(ress.getString(R.string.arp_ress)) == 1){

                                // On result 1 the reply carries the new coin balance. It is saved
                                // here at once and saved again, with the same value, when the
                                // delayed Runnable updates tvNCoin 1 s later.
                                userSession.setUsCN(obj.optString(ress.getString(R.string.gft_cn)));

                                Toast.makeText(activity, "Transaction success.", Toast.LENGTH_SHORT).show();

                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        loader.setVisibility(View.GONE);
                                        tvNCoin.setText(obj.optString(ress.getString(R.string.gft_cn)));
                                        userSession.setUsCN(obj.optString(ress.getString(R.string.gft_cn)));
                                    }
                                },1000);


                            } else if(obj.optInt(ress.getString(R.string.arp_ress)) == 0){

                                if(obj.optInt(ress.getString(R.string.arp_ec)) == -1) {

                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            loader.setVisibility(View.GONE);
                                            Toast.makeText(activity, obj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT).show();
                                            if(obj.optInt(ress.getString(R.string.arp_ec)) == -1) {
                                                setResult(HomeS.RELOG);
                                                activity.finish();
                                                overridePendingTransition(0, R.anim.fade_out);
                                            } else if(obj.optInt(ress.getString(R.string.arp_ec)) == -2) {
                                                OpenAppRate.open(activity);
                                            }
                                        }
                                    }, 1500);

                                } else if(obj.optInt(ress.getString(R.string.arp_ec)) == -2) {
                                    OpenAppRate.open(activity);

                                } else {
                                    loader.setVisibility(View.GONE);
                                    Toast.makeText(activity, obj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT).show();
                                }

                            }



                        } catch (JSONException e) {
                            // An unparseable reply is only printed and the loader hidden, so the
                            // user gets no message.
                            e.printStackTrace();
                            loader.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onPoleFailed(String error) {
                        // On a network failure the error is shown as a toast at once, and the
                        // loader hides 2.5 s later.
                        Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                loader.setVisibility(View.GONE);
                            }
                        }, 2500);
                    }
                });
    }

    /**
     * Posts the telkom request with the tariff id. On result 1 the URL in the reply's tel_ru field
     * is loaded into the web view and shown after 1 s. No balance is updated here.
     */
    private void buyTelkomItem(String itemId){
        loader.setVisibility(View.VISIBLE);
        params = "{\"mode\":\""+ress.getString(R.string.mode_a39)+"\"," +
                "\"sid\":\""+config.getSd()+"\"," +
                "\"uid\":\""+userSession.getUsID()+"\"," +
                "\"token\":\""+userSession.getUsTN()+"\"," +
                "\"lang\":\""+config.getLang()+"\"," +
                "\"tariff_id\":\""+itemId+"\"}";

        // The request uses the same endpoint as every other call, and the mode resource is what
        // tells the requests apart.
        HttpPole.
                post(context,ress.getString(R.string.bau),params).
                responseHandler(new HttpPoleHandler() {
                    @Override
                    public void onPoleSuccess(String result) {
                        Log.d(TAG, "onPoleSuccess: open web view : "+result);

                        try {
                            final JSONObject obj = new JSONObject(result);
                            if(obj.optInt(ress.getString(R.string.arp_ress)) == 1){

                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        loader.setVisibility(View.GONE);
                                        webOpen.loadUrl(obj.optString(ress.getString(R.string.tel_ru)));
                                        webOpen.setVisibility(View.VISIBLE);
                                    }
                                },1000);


                            } else if(obj.optInt(ress.getString(R.string.arp_ress)) == 0){

                                if(obj.optInt(ress.getString(R.string.arp_ec)) == -1) {

                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            loader.setVisibility(View.GONE);
                                            Toast.makeText(activity, obj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT).show();
                                            if(obj.optInt(ress.getString(R.string.arp_ec)) == -1) {
                                                setResult(HomeS.RELOG);
                                                activity.finish();
                                                overridePendingTransition(0, R.anim.fade_out);
                                            } else if(obj.optInt(ress.getString(R.string.arp_ec)) == -2) {
                                                OpenAppRate.open(activity);
                                            }
                                        }
                                    }, 1500);

                                } else if(obj.optInt(ress.getString(R.string.arp_ec)) == -2) {
                                    OpenAppRate.open(activity);

                                } else {
                                    loader.setVisibility(View.GONE);
                                    Toast.makeText(activity, obj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT).show();
                                }

                            }



                        } catch (JSONException e) {
                            e.printStackTrace();
                            loader.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onPoleFailed(String error) {
                        Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                loader.setVisibility(View.GONE);
                            }
                        }, 2500);
                    }
                });
    }

    /**
     * Sends the xl request with the tariff id and the phone number, which goes through
     * JSONObject.quote so any quotes or backslashes the user typed are escaped. On success the
     * phone dialog closes and its field is cleared before the server message shows.
     */
    private void buyXLItem(String itemId, String phoneN){
        loader.setVisibility(View.VISIBLE);
        params = "{\"mode\":\""+ress.getString(R.string.mode_a40)+"\"," +
                "\"sid\":\""+config.getSd()+"\"," +
                "\"uid\":\""+userSession.getUsID()+"\"," +
                "\"token\":\""+userSession.getUsTN()+"\"," +
                "\"lang\":\""+config.getLang()+"\"," +
                "\"tariff_id\":\""+itemId+"\"," +
                "\"msisdn\":"+JSONObject.quote(phoneN)+"}";

        HttpPole.
                post(context,ress.getString(R.string.bau),params).
                responseHandler(new HttpPoleHandler() {
                    @Override
                    public void onPoleSuccess(String result) {
                        Log.d(TAG, "onPoleSuccess: buy xl : "+result);

                        try {
                            final JSONObject obj = new JSONObject(result);
                            if(obj.optInt(ress.getString(R.string.arp_ress)) == 1){

                                // The dialog is hidden here, at once, rather than inside the
                                // delayed Runnable, so the loader is the only overlay left during
                                // the 1 s delay.
                                getPnRoot.setVisibility(View.GONE);
                                getPnEd.setText("");
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        loader.setVisibility(View.GONE);
                                        Toast.makeText(activity, obj.optString(ress.getString(R.string.arp_dcn)),Toast.LENGTH_LONG).show();
                                    }
                                },1000);


                            } else if(obj.optInt(ress.getString(R.string.arp_ress)) == 0){

                                if(obj.optInt(ress.getString(R.string.arp_ec)) == -1) {

                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            loader.setVisibility(View.GONE);
                                            Toast.makeText(activity, obj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT).show();
                                            if(obj.optInt(ress.getString(R.string.arp_ec)) == -1) {
                                                setResult(HomeS.RELOG);
                                                activity.finish();
                                                overridePendingTransition(0, R.anim.fade_out);
                                            } else if(obj.optInt(ress.getString(R.string.arp_ec)) == -2) {
                                                OpenAppRate.open(activity);
                                            }
                                        }
                                    }, 1500);

                                } else if(obj.optInt(ress.getString(R.string.arp_ec)) == -2) {
                                    OpenAppRate.open(activity);

                                } else {
                                    loader.setVisibility(View.GONE);
                                    Toast.makeText(activity, obj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT).show();
                                }

                            }



                        } catch (JSONException e) {
                            e.printStackTrace();
                            loader.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onPoleFailed(String error) {
                        // Unlike some of the other methods, this one posts the error toast
                        // together with hiding the loader, 2.5 s after the failure.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                loader.setVisibility(View.GONE);
                                Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                            }
                        }, 2500);
                    }
                });
    }
    /**
     * First step of a telin purchase. On success it stores the reply's trx_id and opens the OTP
     * dialog after 1 s, and sendOtp then completes the purchase with that id. Its request mirrors
     * buyXLItem except for the mode resource.
     */
    private void buyTelinItem(String itemId,String phoneN){
        loader.setVisibility(View.VISIBLE);
        params = "{\"mode\":\""+ress.getString(R.string.mode_a57)+"\"," +
                "\"sid\":\""+config.getSd()+"\"," +
                "\"uid\":\""+userSession.getUsID()+"\"," +
                "\"token\":\""+userSession.getUsTN()+"\"," +
                "\"lang\":\""+config.getLang()+"\"," +
                "\"tariff_id\":\""+itemId+"\"," +
                "\"msisdn\":"+JSONObject.quote(phoneN)+"}";

        HttpPole.
                post(context,ress.getString(R.string.bau),params).
                responseHandler(new HttpPoleHandler() {
                    @Override
                    public void onPoleSuccess(String result) {
                        Log.d(TAG, "onPoleSuccess: buy telin : "+result);

                        try {
                            final JSONObject obj = new JSONObject(result);
                            if(obj.optInt(ress.getString(R.string.arp_ress)) == 1){

                                getPnRoot.setVisibility(View.GONE);
                                getPnEd.setText("");
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        loader.setVisibility(View.GONE);
                                        // optString returns an empty string when trx_id is
                                        // missing. In that case trxTelinId is empty and sendOtp
                                        // sends it as it is.
                                        trxTelinId = obj.optString("trx_id");
                                        Toast.makeText(activity, obj.optString(ress.getString(R.string.arp_dcn)),Toast.LENGTH_LONG).show();
                                        showOtpTelin();
                                    }
                                },1000);


                            } else if(obj.optInt(ress.getString(R.string.arp_ress)) == 0){

                                if(obj.optInt(ress.getString(R.string.arp_ec)) == -1) {

                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            loader.setVisibility(View.GONE);
                                            Toast.makeText(activity, obj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT).show();
                                            // The transaction id is cleared before the activity
                                            // finishes for relogin, so no stale id remains from
                                            // the failed step.
                                            trxTelinId = "";
                                            if(obj.optInt(ress.getString(R.string.arp_ec)) == -1) {
                                                setResult(HomeS.RELOG);
                                                activity.finish();
                                                overridePendingTransition(0, R.anim.fade_out);
                                            } else if(obj.optInt(ress.getString(R.string.arp_ec)) == -2) {
                                                OpenAppRate.open(activity);
                                            }
                                        }
                                    }, 1500);

                                } else if(obj.optInt(ress.getString(R.string.arp_ec)) == -2) {
                                    OpenAppRate.open(activity);

                                } else {
                                    loader.setVisibility(View.GONE);
                                    Toast.makeText(activity, obj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT).show();
                                }

                            }



                        } catch (JSONException e) {
                            e.printStackTrace();
                            loader.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onPoleFailed(String error) {
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                // A failed first step clears the transaction id, so the OTP dialog
                                // is never opened with an id from this attempt.
                                trxTelinId = "";
                                loader.setVisibility(View.GONE);
                                Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                            }
                        }, 2500);
                    }
                });
    }
    /**
     * Second step of a telin purchase. It sends trxTelinId together with the typed OTP, quoted by
     * JSONObject.quote. On success the new balance is shown and saved at once, and the OTP dialog
     * closes and clears after 1 s.
     */
    private void sendOtp(){
        // The keyboard is hidden first because the OTP field usually has focus when submit is
        // tapped.
        hideSoftKeyboard(activity);
        loader.setVisibility(View.VISIBLE);
        params = "{\"mode\":\""+ress.getString(R.string.mode_a58)+"\"," +
                "\"sid\":\""+config.getSd()+"\"," +
                "\"uid\":\""+userSession.getUsID()+"\"," +
                "\"token\":\""+userSession.getUsTN()+"\"," +
                "\"lang\":\""+config.getLang()+"\"," +
                "\"trx_id\":\""+trxTelinId+"\"," +
                "\"otp\":"+JSONObject.quote(edOtp.getText().toString())+"}";

        HttpPole.
                post(context,ress.getString(R.string.bau),params).
                responseHandler(new HttpPoleHandler() {
                    @Override
                    public void onPoleSuccess(String result) {
                        Log.d(TAG, "onPoleSuccess: buy telin : "+result);

                        try {
                            final JSONObject obj = new JSONObject(result);
                            if(obj.optInt(ress.getString(R.string.arp_ress)) == 1){

                                tvNCoin.setText(obj.optString(ress.getString(R.string.gft_cn)));
                                userSession.setUsCN(obj.optString(ress.getString(R.string.gft_cn)));
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        loader.setVisibility(View.GONE);
                                        otpRoot.setVisibility(View.GONE);
                                        edOtp.setText("");
                                        Toast.makeText(activity, obj.optString(ress.getString(R.string.arp_dcn)),Toast.LENGTH_LONG).show();
                                    }
                                },1000);


                            } else if(obj.optInt(ress.getString(R.string.arp_ress)) == 0){

                                if(obj.optInt(ress.getString(R.string.arp_ec)) == -1) {

                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            loader.setVisibility(View.GONE);
                                            Toast.makeText(activity, obj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT).show();
                                            if(obj.optInt(ress.getString(R.string.arp_ec)) == -1) {
                                                setResult(HomeS.RELOG);
                                                activity.finish();
                                                overridePendingTransition(0, R.anim.fade_out);
                                            } else if(obj.optInt(ress.getString(R.string.arp_ec)) == -2) {
                                                OpenAppRate.open(activity);
                                            }
                                        }
                                    }, 1500);

                                } else if(obj.optInt(ress.getString(R.string.arp_ec)) == -2) {
                                    OpenAppRate.open(activity);

                                } else {
                                    loader.setVisibility(View.GONE);
                                    Toast.makeText(activity, obj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT).show();
                                }

                            }



                        } catch (JSONException e) {
                            e.printStackTrace();
                            loader.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onPoleFailed(String error) {
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                loader.setVisibility(View.GONE);
                                Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                            }
                        }, 2500);
                    }
                });
    }
    /**
     * Follows the same request and web-view flow as buyTelkomItem, but with its own mode resource.
     * A result-0 reply whose message equals "Invalid Mode" hides the loader and shows that
     * message, then still goes through the arp_ec checks below.
     */
    private void buyUnipinItem(String itemId){
        loader.setVisibility(View.VISIBLE);
        params = "{\"mode\":\""+ress.getString(R.string.mode_a55)+"\"," +
                "\"sid\":\""+config.getSd()+"\"," +
                "\"uid\":\""+userSession.getUsID()+"\"," +
                "\"token\":\""+userSession.getUsTN()+"\"," +
                "\"lang\":\""+config.getLang()+"\"," +
                "\"tariff_id\":\""+itemId+"\"}";

        HttpPole.
                post(context,ress.getString(R.string.bau),params).
                responseHandler(new HttpPoleHandler() {
                    @Override
                    public void onPoleSuccess(String result) {
                        Log.d(TAG, "onPoleSuccess: open web view : "+result);

                        try {
                            final JSONObject obj = new JSONObject(result);
                            if(obj.optInt(ress.getString(R.string.arp_ress)) == 1){

                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        loader.setVisibility(View.GONE);
                                        webOpen.loadUrl(obj.optString(ress.getString(R.string.tel_ru)));
                                        webOpen.setVisibility(View.VISIBLE);
                                    }
                                },1000);


                            } else if(obj.optInt(ress.getString(R.string.arp_ress)) == 0){

                                if(obj.optString(ress.getString(R.string.arp_dcn)).equals("Invalid Mode")) {
                                    loader.setVisibility(View.GONE);
                                    Toast.makeText(activity, obj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT).show();

                                }
                                if(obj.optInt(ress.getString(R.string.arp_ec)) == -1) {

                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            loader.setVisibility(View.GONE);
                                            Toast.makeText(activity, obj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT).show();
                                            if(obj.optInt(ress.getString(R.string.arp_ec)) == -1) {
                                                setResult(HomeS.RELOG);
                                                activity.finish();
                                                overridePendingTransition(0, R.anim.fade_out);
                                            } else if(obj.optInt(ress.getString(R.string.arp_ec)) == -2) {
                                                OpenAppRate.open(activity);
                                            }
                                        }
                                    }, 1500);

                                } else if(obj.optInt(ress.getString(R.string.arp_ec)) == -2) {
                                    OpenAppRate.open(activity);

                                } else {
                                    loader.setVisibility(View.GONE);
                                    Toast.makeText(activity, obj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT).show();
                                }

                            }



                        } catch (JSONException e) {
                            e.printStackTrace();
                            loader.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onPoleFailed(String error) {
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                loader.setVisibility(View.GONE);
                                Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                            }
                        }, 2500);
                    }
                });
    }

    /**
     * Reports a consumed Play purchase. The purchase's original JSON is embedded as a string
     * value, so its double quotes are backslash-escaped first. For example, {"orderId":"A1"}
     * becomes {\"orderId\":\"A1\"} inside str_purchase. Unlike the other requests, this body has
     * no lang field.
     */
    private void updateCoinUser(String OriJson){
        loader.setVisibility(View.VISIBLE);

        String escapedJson = OriJson.replace("\"", "\\\"");

        params = "{\"mode\":\""+ress.getString(R.string.mode_a28)+"\"," +
                "\"sid\":\""+config.getSd()+"\"," +
                "\"uid\":\""+userSession.getUsID()+"\"," +
                "\"token\":\""+userSession.getUsTN()+"\"," +
                "\"str_purchase\":\""+escapedJson+"\"}";

        HttpPole.
                post(context,ress.getString(R.string.bau),params).
                responseHandler(new HttpPoleHandler() {
                    @Override
                    public void onPoleSuccess(String result) {
                        Log.d(TAG, "onPoleSuccess: update user coin : "+result);

                        try {
                            final JSONObject obj = new JSONObject(result);
                            if(obj.optInt(ress.getString(R.string.arp_ress)) == 1){

                                // The new balance from the reply is saved here and shown 1 s later
                                // together with a second identical save. The success toast appears
                                // at once.
                                userSession.setUsCN(obj.optString(ress.getString(R.string.gft_cn)));

                                Toast.makeText(activity, "Transaction success.", Toast.LENGTH_SHORT).show();

                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        loader.setVisibility(View.GONE);
                                        tvNCoin.setText(obj.optString(ress.getString(R.string.gft_cn)));
                                        userSession.setUsCN(obj.optString(ress.getString(R.string.gft_cn)));
                                    }
                                },1000);


                            } else if(obj.optInt(ress.getString(R.string.arp_ress)) == 0){

                                if(obj.optInt(ress.getString(R.string.arp_ec)) == -1) {

                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            loader.setVisibility(View.GONE);
                                            Toast.makeText(activity, obj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT).show();
                                            if(obj.optInt(ress.getString(R.string.arp_ec)) == -1) {
                                                setResult(HomeS.RELOG);
                                                activity.finish();
                                                overridePendingTransition(0, R.anim.fade_out);
                                            } else if(obj.optInt(ress.getString(R.string.arp_ec)) == -2) {
                                                OpenAppRate.open(activity);
                                            }
                                        }
                                    }, 1500);

                                } else if(obj.optInt(ress.getString(R.string.arp_ec)) == -2) {
                                    OpenAppRate.open(activity);

                                } else {
                                    loader.setVisibility(View.GONE);
                                    Toast.makeText(activity, obj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT).show();
                                }

                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            loader.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onPoleFailed(String error) {
                        Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                loader.setVisibility(View.GONE);
                            }
                        }, 2500);
                    }
                });
    }

    /**
     * Ion loads the animated GIF from the app's assets into ivLoader once. After that the loader
     * overlay is only shown and hidden.
     */
    private void initLoader(){
        Ion.with(activity).
                load("file:///android_asset/loader.gif")
                .intoImageView(ivLoader);
    }

    /**
     * Shows the balance cached in SiarankuUser, and each successful purchase reply overwrites both
     * the cache and this text.
     */
    private void initAct(){
        tvNCoin.setText(userSession.getUsCN());

    }

    /**
     * Fetches every product list in one request. On result 1, each of the seven JSON arrays named
     * by prd_nme1 to prd_nme7 is parsed into product under that same name, then one adapter per
     * list is attached.
     */
    private void initProduct(){
        loader.setVisibility(View.VISIBLE);

        params = "{\"mode\":\""+ress.getString(R.string.mode_a27)+"\"," +
                "\"sid\":\""+config.getSd()+"\"," +
                "\"uid\":\""+userSession.getUsID()+"\"," +
                "\"token\":\""+userSession.getUsTN()+"\"," +
                "\"lang\":\""+config.getLang()+"\"}";

        HttpPole.
                post(context,ress.getString(R.string.bau),params).
                responseHandler(new HttpPoleHandler() {
                    @Override
                    public void onPoleSuccess(String result) {
                        Log.d(TAG, "onPoleSuccess: get list product : "+result);

                        try {
                            final JSONObject obj = new JSONObject(result);
                            if(obj.optInt(ress.getString(R.string.arp_ress)) == 1){

                                // getJSONArray throws when an array is absent. A reply missing any
                                // one list therefore skips all adapter creation, and the catch
                                // only hides the loader.
                                product.parse(obj.getJSONArray(ress.getString(R.string.prd_nme1)),ress.getString(R.string.prd_nme1));
                                product.parse(obj.getJSONArray(ress.getString(R.string.prd_nme2)),ress.getString(R.string.prd_nme2));
                                product.parse(obj.getJSONArray(ress.getString(R.string.prd_nme3)),ress.getString(R.string.prd_nme3));
                                product.parse(obj.getJSONArray(ress.getString(R.string.prd_nme4)),ress.getString(R.string.prd_nme4));
                                product.parse(obj.getJSONArray(ress.getString(R.string.prd_nme5)),ress.getString(R.string.prd_nme5));
                                product.parse(obj.getJSONArray(ress.getString(R.string.prd_nme6)),ress.getString(R.string.prd_nme6));
                                product.parse(obj.getJSONArray(ress.getString(R.string.prd_nme7)),ress.getString(R.string.prd_nme7));
                                adapterGoogle = new PrdAdapter(activity,product.getListGoogle(),screenSize);

                                adapterSmartfren = new PrdAdapter(activity,product.getListSmartfren(),screenSize);

                                adapterTelkomsel = new PrdAdapter(activity,product.getListTelkomsel(),screenSize);

                                adapterXL = new PrdAdapter(activity,product.getListXL(),screenSize);

                                adapterUnipin = new PrdAdapter(activity,product.getListUnipin(),screenSize);

                                adapterIndomog = new PrdAdapter(activity,product.getListIndoMog(),screenSize);

                                adapterTelin = new PrdAdapter(activity,product.getListTelin(),screenSize);

                                LvGoogle.setAdapter(adapterGoogle);
                                LvSmartfren.setAdapter(adapterSmartfren);
                                LvTelkomsel.setAdapter(adapterTelkomsel);
                                LvXL.setAdapter(adapterXL);
                                LvUnipin.setAdapter(adapterUnipin);
                                LvIndomog.setAdapter(adapterIndomog);
                                LvTelin.setAdapter(adapterTelin);


                                // The loader hides 0.5 s after the adapters are attached.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        loader.setVisibility(View.GONE);
                                    }
                                },500);


                            } else {
                                // Any result other than 1 finishes with HomeS.RELOG when arp_ec is
                                // -1 and opens OpenAppRate for every other code. In both cases the
                                // loader hides and the message shows 2.5 s later.
                                if(obj.optInt(ress.getString(R.string.arp_ec)) == -1) {
                                    setResult(HomeS.RELOG);
                                    activity.finish();
                                    overridePendingTransition(0, R.anim.fade_out);
                                } else {
                                    OpenAppRate.open(activity);
                                }
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        loader.setVisibility(View.GONE);
                                        Toast.makeText(activity, obj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT).show();
                                    }
                                }, 2500);
                            }



                        } catch (JSONException e) {
                            e.printStackTrace();
                            loader.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onPoleFailed(String error) {
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                loader.setVisibility(View.GONE);
                                Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                            }
                        }, 2500);
                    }
                });
    }
    /**
     * Sets the phone dialog's button labels to fixed English text, and dics is not consulted.
     */
    private void setTextFromDics(){

        getPnCancel.setText("Cancel");
        getPnOk.setText("Ok");

    }
    /**
     * Sizes views as percentages of the screen reported by SizeScreen, using integer division that
     * truncates. On a 1080 x 1920 screen, rowMargin is 1080*2/100 = 21, columnMargin is 43,
     * widthIc is 108, edHeight is 1920*6/100 = 115 and btnHeight is 134. Each block below casts to
     * the parent's LayoutParams type, so moving a view to a different parent layout breaks its
     * cast.
     */
    private void setViewSize(){
        screenSize                      = SizeScreen.get(context);
        int rowMargin                   = screenSize.x * 2 /100;
        int columnMargin                = screenSize.x * 4 /100;
        int widthIc                     = screenSize.x * 10 /100;
        int edHeight                    = screenSize.y * 6 /100;
        int btnHeight                   = screenSize.y * 7 /100;
        int smallMargin                 = screenSize.x /200;
        LinearLayout.LayoutParams paramsToolbar               =(LinearLayout.LayoutParams) lyoutToolbar.getLayoutParams();
        // The toolbar height is taken from the screen width, not the height, so 1080 wide gives
        // 129.
        paramsToolbar.height                                  = screenSize.x * 12 /100;
        RelativeLayout.LayoutParams paramsIvLoader            = (RelativeLayout.LayoutParams)ivLoader.getLayoutParams();
        // The loader image is a square 40 percent of the width, which is 432 on a 1080-wide
        // screen.
        paramsIvLoader.width                                  = screenSize.x * 40 /100;
        paramsIvLoader.height                                 = screenSize.x * 40 /100;
        LinearLayout.LayoutParams paramsHead          = (LinearLayout.LayoutParams)lyoutHead.getLayoutParams();
        // The balance header is 10 percent of the height, which is 192 on a 1920-high screen.
        paramsHead.height                                  = screenSize.y * 10 /100;

        //google
        LinearLayout.LayoutParams paramsGoolge                = (LinearLayout.LayoutParams)googlePay.getLayoutParams();
        // Each channel row is 8 percent of the height, 153 on 1920, with a square icon widthIc
        // wide, inset by columnMargin. Only the Google row also gets rowMargin above it.
        paramsGoolge.height                                   = screenSize.y * 8 /100;
        paramsGoolge.topMargin                               = rowMargin;
        RelativeLayout.LayoutParams paramsIcGoogle            = (RelativeLayout.LayoutParams)icGoogle.getLayoutParams();

        paramsIcGoogle.width                                  = widthIc;
        paramsIcGoogle.height                                 = widthIc;
        paramsIcGoogle.leftMargin                             = columnMargin;
        LinearLayout.LayoutParams paramsDown1                = (LinearLayout.LayoutParams) down1.getLayoutParams();
        paramsDown1.rightMargin                              = columnMargin;

        //unipin
        LinearLayout.LayoutParams paramsUnipin                = (LinearLayout.LayoutParams)unipinPay.getLayoutParams();
        paramsUnipin.height                                   = screenSize.y * 8 /100;
        RelativeLayout.LayoutParams paramsIcUnipin            = (RelativeLayout.LayoutParams)icUnipin.getLayoutParams();
        paramsIcUnipin.width                                  = widthIc;
        paramsIcUnipin.height                                 = widthIc;
        paramsIcUnipin.leftMargin                             = columnMargin;
        LinearLayout.LayoutParams paramsDown5                = (LinearLayout.LayoutParams) down5.getLayoutParams();
        paramsDown5.rightMargin                              = columnMargin;

        //indomog
        LinearLayout.LayoutParams paramsIndomog                = (LinearLayout.LayoutParams)indomogPay.getLayoutParams();
        paramsIndomog.height                                   = screenSize.y * 8 /100;
        RelativeLayout.LayoutParams paramsIcIndomog            = (RelativeLayout.LayoutParams)icIndomog.getLayoutParams();
        paramsIcIndomog.width                                  = widthIc;
        paramsIcIndomog.height                                 = widthIc;
        paramsIcIndomog.leftMargin                             = columnMargin;
        LinearLayout.LayoutParams paramsDown6                = (LinearLayout.LayoutParams) down6.getLayoutParams();
        paramsDown6.rightMargin                              = columnMargin;

        //smartfren
        LinearLayout.LayoutParams paramsSmartfren                = (LinearLayout.LayoutParams)smartfrenPay.getLayoutParams();
        paramsSmartfren.height                                   = screenSize.y * 8 /100;
        RelativeLayout.LayoutParams paramsIcSmarfren            = (RelativeLayout.LayoutParams)icSmartfren.getLayoutParams();
        paramsIcSmarfren.width                                  = widthIc;
        paramsIcSmarfren.height                                 = widthIc;
        paramsIcSmarfren.leftMargin                             = columnMargin;
        LinearLayout.LayoutParams paramsDown2                = (LinearLayout.LayoutParams) down2.getLayoutParams();
        paramsDown2.rightMargin                              = columnMargin;

        //telkomsel
        LinearLayout.LayoutParams paramsTelkom                = (LinearLayout.LayoutParams)telkomselPay.getLayoutParams();
        paramsTelkom.height                                   = screenSize.y * 8 /100;
        RelativeLayout.LayoutParams paramsIcTelkom            = (RelativeLayout.LayoutParams)icTelkomsel.getLayoutParams();
        paramsIcTelkom.width                                  = widthIc;
        paramsIcTelkom.height                                 = widthIc;
        paramsIcTelkom.leftMargin                             = columnMargin;
        LinearLayout.LayoutParams paramsDown3                = (LinearLayout.LayoutParams) down3.getLayoutParams();
        paramsDown3.rightMargin                              = columnMargin;

        //telin
        LinearLayout.LayoutParams paramsTelin                = (LinearLayout.LayoutParams)telinPay.getLayoutParams();
        paramsTelin.height                                   = screenSize.y * 8 /100;
        RelativeLayout.LayoutParams paramsIcTelin            = (RelativeLayout.LayoutParams)icTelin.getLayoutParams();
        paramsIcTelin.width                                  = widthIc;
        paramsIcTelin.height                                 = widthIc;
        paramsIcTelin.leftMargin                             = columnMargin;
        LinearLayout.LayoutParams paramsDown7                = (LinearLayout.LayoutParams) down7.getLayoutParams();
        paramsDown7.rightMargin                              = columnMargin;

        //telin otp
        RelativeLayout.LayoutParams paramsGetOtpMain    = (RelativeLayout.LayoutParams)otpMain.getLayoutParams();
        // The OTP dialog is 20 percent of the height, 384 on 1920, spans the screen width with
        // columnMargin on both sides and the same inner padding. Its field and buttons are 8
        // percent of the height each.
        paramsGetOtpMain.height                        = screenSize.y * 20 /100;
        paramsGetOtpMain.width                         = screenSize.x;
        paramsGetOtpMain.rightMargin                   = columnMargin;
        paramsGetOtpMain.leftMargin                   = columnMargin;
        otpMain.setPadding(columnMargin,0,columnMargin,0);
        LinearLayout.LayoutParams paramsGetOtpEd       = (LinearLayout.LayoutParams)edOtp.getLayoutParams();
        paramsGetOtpEd.height                         = screenSize.y * 8 /100;
        LinearLayout.LayoutParams paramsGetOtpCancel   = (LinearLayout.LayoutParams)otpCancel.getLayoutParams();
        paramsGetOtpCancel.height                     = screenSize.y * 8 /100;
        LinearLayout.LayoutParams paramsGetOtpOk       = (LinearLayout.LayoutParams)otpSubmit.getLayoutParams();
        paramsGetOtpOk.height                         = screenSize.y * 8 /100;

        //xl
        LinearLayout.LayoutParams paramsXL                = (LinearLayout.LayoutParams)xlPay.getLayoutParams();
        paramsXL.height                                   = screenSize.y * 8 /100;
        RelativeLayout.LayoutParams paramsIcXL            = (RelativeLayout.LayoutParams)icXL.getLayoutParams();
        paramsIcXL.width                                  = widthIc;
        paramsIcXL.height                                 = widthIc;
        paramsIcXL.leftMargin                             = columnMargin;
        LinearLayout.LayoutParams paramsDown4                = (LinearLayout.LayoutParams) down4.getLayoutParams();
        paramsDown4.rightMargin                              = columnMargin;

        //getPn
        RelativeLayout.LayoutParams paramsGetPnMain    = (RelativeLayout.LayoutParams)getPnMain.getLayoutParams();
        // The phone dialog uses the same proportions as the OTP dialog, so the two look alike.
        paramsGetPnMain.height                        = screenSize.y * 20 /100;
        paramsGetPnMain.width                         = screenSize.x;
        paramsGetPnMain.rightMargin                   = columnMargin;
        paramsGetPnMain.leftMargin                   = columnMargin;
        getPnMain.setPadding(columnMargin,0,columnMargin,0);
        LinearLayout.LayoutParams paramsGetPnEd       = (LinearLayout.LayoutParams)getPnEd.getLayoutParams();
        paramsGetPnEd.height                         = screenSize.y * 8 /100;
        LinearLayout.LayoutParams paramsGetPnCancel   = (LinearLayout.LayoutParams)getPnCancel.getLayoutParams();
        paramsGetPnCancel.height                     = screenSize.y * 8 /100;
        LinearLayout.LayoutParams paramsGetPnOk       = (LinearLayout.LayoutParams)getPnOk.getLayoutParams();
        paramsGetPnOk.height                         = screenSize.y * 8 /100;


        //idomeg
        LinearLayout.LayoutParams paramsIdmMain          = (LinearLayout.LayoutParams) buyIndomogMain.getLayoutParams();
        // The voucher form sits 22 percent of the height down and is 75 percent of the width wide,
        // 422 and 810 on a 1080 x 1920 screen. It is padded by rowMargin on every side.
        paramsIdmMain.topMargin                         = (screenSize.y * 22 /100);
        paramsIdmMain.width                             = (screenSize.x * 75 /100);
        buyIndomogMain.setPadding(rowMargin,rowMargin,rowMargin, rowMargin );
        LinearLayout.LayoutParams paramsEdName          = (LinearLayout.LayoutParams) buyIndomogEdName.getLayoutParams();
        paramsEdName.height                             = edHeight;
        LinearLayout.LayoutParams paramsEdEmail         = (LinearLayout.LayoutParams) buyIndomogEdEmail.getLayoutParams();
        paramsEdEmail.height                             = edHeight;
        LinearLayout.LayoutParams paramsEdVoucher       = (LinearLayout.LayoutParams) buyIndomogEdKdVoucher.getLayoutParams();
        paramsEdVoucher.height                             = edHeight;

        LinearLayout.LayoutParams paramsBuyBtnBuy       = (LinearLayout.LayoutParams) buyIndomogBtnBuy.getLayoutParams();
        paramsBuyBtnBuy.height                             = btnHeight;
        // The buy button's top margin uses columnMargin while the cancel button's uses rowMargin,
        // which leaves more space above the buy button.
        paramsBuyBtnBuy.topMargin                             = columnMargin;
        LinearLayout.LayoutParams paramsBuyBtnCancel    = (LinearLayout.LayoutParams) buyIndomogBtnCancel.getLayoutParams();
        paramsBuyBtnCancel.height                           = btnHeight;
        paramsBuyBtnCancel.topMargin                       = rowMargin;

    }

    /**
     * Collapses each list checked below that is currently open, then expands the Google list and
     * turns its arrow up. onClick calls this only when the list is not already visible.
     */
    private void openGoogle(){
        if(LvSmartfren.getVisibility() == View.VISIBLE) {closeSmartfren();}
        if(LvTelkomsel.getVisibility() == View.VISIBLE) {closeTelkom();}
        if(LvXL.getVisibility() == View.VISIBLE) {closeXL();}
        if(LvUnipin.getVisibility() == View.VISIBLE) {closeUnipin();}
        if(LvTelin.getVisibility() == View.VISIBLE) {closeTelin();}
        LvGoogle.setVisibility(View.VISIBLE);
        down1.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.img_ic_up));
    }
    /**
     * Hides the Google list and restores its down arrow. onClick calls it when the list is
     * visible.
     */
    private void closeGoogle(){
        LvGoogle.setVisibility(View.GONE);
        down1.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.img_ic_bottom));
    }
    /**
     * Follows the same pattern as openGoogle for the smartfren list, whose arrow is down2.
     */
    private void openSmartfren(){
        if(LvGoogle.getVisibility() == View.VISIBLE) {closeGoogle();}
        if(LvTelkomsel.getVisibility() == View.VISIBLE) {closeTelkom();}
        if(LvXL.getVisibility() == View.VISIBLE) {closeXL();}
        if(LvUnipin.getVisibility() == View.VISIBLE) {closeUnipin();}
        if(LvIndomog.getVisibility() == View.VISIBLE) {closeIndomog();}
        if(LvTelin.getVisibility() == View.VISIBLE) {closeTelin();}
        LvSmartfren.setVisibility(View.VISIBLE);
        down2.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.img_ic_up));
    }
    /**
     * Hides the smartfren list and restores down2's arrow.
     */
    private void closeSmartfren(){
        LvSmartfren.setVisibility(View.GONE);
        down2.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.img_ic_bottom));
    }
    /**
     * Follows the same pattern as openGoogle for the telkom list, whose arrow is down3.
     */
    private void openTelkom(){
        if(LvGoogle.getVisibility() == View.VISIBLE) {closeGoogle();}
        if(LvSmartfren.getVisibility() == View.VISIBLE) {closeSmartfren();}
        if(LvXL.getVisibility() == View.VISIBLE) {closeXL();}
        if(LvUnipin.getVisibility() == View.VISIBLE) {closeUnipin();}
        if(LvIndomog.getVisibility() == View.VISIBLE) {closeIndomog();}
        if(LvTelin.getVisibility() == View.VISIBLE) {closeTelin();}
        LvTelkomsel.setVisibility(View.VISIBLE);
        down3.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.img_ic_up));
    }
    /**
     * Hides the telkom list and restores down3's arrow.
     */
    private void closeTelkom(){
        LvTelkomsel.setVisibility(View.GONE);
        down3.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.img_ic_bottom));
    }
    /**
     * Follows the same pattern for the telin list and arrow down7. Because it closes LvXL,
     * showGetPhoneNumber can tell telin and xl apart by which list is visible.
     */
    private void openTelin(){
        if(LvGoogle.getVisibility() == View.VISIBLE) {closeGoogle();}
        if(LvSmartfren.getVisibility() == View.VISIBLE) {closeSmartfren();}
        if(LvXL.getVisibility() == View.VISIBLE) {closeXL();}
        if(LvUnipin.getVisibility() == View.VISIBLE) {closeUnipin();}
        if(LvIndomog.getVisibility() == View.VISIBLE) {closeIndomog();}
        if(LvTelkomsel.getVisibility() == View.VISIBLE) {closeTelkom();}
        LvTelin.setVisibility(View.VISIBLE);
        down7.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.img_ic_up));
    }
    /**
     * Hides the telin list and restores down7's arrow.
     */
    private void closeTelin(){
        LvTelin.setVisibility(View.GONE);
        down7.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.img_ic_bottom));
    }
    /**
     * Follows the same pattern for the xl list and arrow down4, and it closes LvTelin, mirroring
     * openTelin.
     */
    private void openXL(){
        if(LvGoogle.getVisibility() == View.VISIBLE) {closeGoogle();}
        if(LvSmartfren.getVisibility() == View.VISIBLE) {closeSmartfren();}
        if(LvTelkomsel.getVisibility() == View.VISIBLE) {closeTelkom();}
        if(LvUnipin.getVisibility() == View.VISIBLE) {closeUnipin();}
        if(LvIndomog.getVisibility() == View.VISIBLE) {closeIndomog();}
        if(LvTelin.getVisibility() == View.VISIBLE) {closeTelin();}
        LvXL.setVisibility(View.VISIBLE);
        down4.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.img_ic_up));
    }
    /**
     * Hides the xl list and restores down4's arrow.
     */
    private void closeXL(){
        LvXL.setVisibility(View.GONE);
        down4.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.img_ic_bottom));
    }
    /**
     * Follows the same pattern for the unipin list, whose arrow is down5.
     */
    private void openUnipin(){
        if(LvGoogle.getVisibility() == View.VISIBLE) {closeGoogle();}
        if(LvSmartfren.getVisibility() == View.VISIBLE) {closeSmartfren();}
        if(LvTelkomsel.getVisibility() == View.VISIBLE) {closeTelkom();}
        if(LvXL.getVisibility() == View.VISIBLE) {closeXL();}
        if(LvIndomog.getVisibility() == View.VISIBLE) {closeIndomog();}
        if(LvTelin.getVisibility() == View.VISIBLE) {closeTelin();}
        LvUnipin.setVisibility(View.VISIBLE);
        down5.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.img_ic_up));
    }
    /**
     * Hides the unipin list and restores down5's arrow.
     */
    private void closeUnipin(){
        LvUnipin.setVisibility(View.GONE);
        down5.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.img_ic_bottom));
    }
    /**
     * Follows the same pattern for the indomog list, whose arrow is down6.
     */
    private void openIndomog(){
        if(LvGoogle.getVisibility() == View.VISIBLE) {closeGoogle();}
        if(LvSmartfren.getVisibility() == View.VISIBLE) {closeSmartfren();}
        if(LvTelkomsel.getVisibility() == View.VISIBLE) {closeTelkom();}
        if(LvXL.getVisibility() == View.VISIBLE) {closeXL();}
        if(LvUnipin.getVisibility() == View.VISIBLE) {closeUnipin();}
        if(LvTelin.getVisibility() == View.VISIBLE) {closeTelin();}
        LvIndomog.setVisibility(View.VISIBLE);
        down6.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.img_ic_up));
    }
    /**
     * Hides the indomog list and restores down6's arrow.
     */
    private void closeIndomog(){
        LvIndomog.setVisibility(View.GONE);
        down6.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.img_ic_bottom));
    }

    /**
     * Opens the voucher form with cleared fields and installs new button listeners.
     * setOnClickListener replaces any earlier listener, so opening the form repeatedly never
     * stacks handlers.
     */
    private void showBuyIndomog(){
        buyIndomogRoot.setVisibility(View.VISIBLE);
        buyIndomogEdName.setText("");
        buyIndomogEdEmail.setText("");
        buyIndomogEdKdVoucher.setText("");

        buyIndomogBtnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read when the button is tapped, not when the form opens, so the
                // request sends whatever is typed at that moment.
                runBuyIndomogItem(buyIndomogEdName.getText().toString(), buyIndomogEdEmail.getText().toString(), buyIndomogEdKdVoucher.getText().toString());
            }
        });

        buyIndomogBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideBuyIndomog();
            }
        });
    }
    /**
     * Asks the keyboard to hide, and the form stays visible for 280 ms before it is removed. It is
     * used by the cancel button, the backdrop, the back key and a successful purchase.
     */
    private void hideBuyIndomog(){
        hideSoftKeyboard(activity);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                buyIndomogRoot.setVisibility(View.GONE);
            }
        },280);
    }
    /**
     * Posts the name, email and voucher code, each escaped by JSONObject.quote, and no field is
     * checked for emptiness before sending. On success the new balance is saved, the server
     * message shown, and the form closed after 1 s.
     */
    private void runBuyIndomogItem(String name,String email, String kode){
        loader.setVisibility(View.VISIBLE);
        params = "{\"mode\":\""+ress.getString(R.string.mode_a56)+"\"," +
                "\"sid\":\""+config.getSd()+"\"," +
                "\"uid\":\""+userSession.getUsID()+"\"," +
                "\"token\":\""+userSession.getUsTN()+"\"," +
                "\"lang\":\""+config.getLang()+"\"," +
                "\"name\":"+JSONObject.quote(name)+"," +
                "\"email\":"+JSONObject.quote(email)+"," +
                "\"voucher\":"+JSONObject.quote(kode)+"}";

        HttpPole.
                post(context,ress.getString(R.string.bau),params).
                responseHandler(new HttpPoleHandler() {
                    @Override
                    public void onPoleSuccess(String result) {
                        Log.d(TAG, "onPoleSuccess: buy indomog result : "+result);

                        try {
                            final JSONObject obj = new JSONObject(result);
                            if(obj.optInt(ress.getString(R.string.arp_ress)) == 1){

                                userSession.setUsCN(obj.optString(ress.getString(R.string.gft_cn)));

                                Toast.makeText(activity, obj.optString(ress.getString(R.string.arp_dcn)),Toast.LENGTH_SHORT).show();

                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        loader.setVisibility(View.GONE);
                                        hideBuyIndomog();
                                        tvNCoin.setText(obj.optString(ress.getString(R.string.gft_cn)));
                                        userSession.setUsCN(obj.optString(ress.getString(R.string.gft_cn)));
                                    }
                                },1000);


                            } else if(obj.optInt(ress.getString(R.string.arp_ress)) == 0){

                                if(obj.optInt(ress.getString(R.string.arp_ec)) == -1) {

                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            loader.setVisibility(View.GONE);
                                            Toast.makeText(activity, obj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT).show();
                                            if(obj.optInt(ress.getString(R.string.arp_ec)) == -1) {
                                                setResult(HomeS.RELOG);
                                                activity.finish();
                                                overridePendingTransition(0, R.anim.fade_out);
                                            } else if(obj.optInt(ress.getString(R.string.arp_ec)) == -2) {
                                                OpenAppRate.open(activity);
                                            }
                                        }
                                    }, 1500);

                                } else if(obj.optInt(ress.getString(R.string.arp_ec)) == -2) {
                                    OpenAppRate.open(activity);

                                } else {
                                    loader.setVisibility(View.GONE);
                                    Toast.makeText(activity, obj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT).show();
                                }

                            }



                        } catch (JSONException e) {
                            e.printStackTrace();
                            loader.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onPoleFailed(String error) {
                        Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                loader.setVisibility(View.GONE);
                            }
                        }, 2500);
                    }
                });
    }

    /**
     * Opens the phone-number dialog for itemId and replaces both button listeners so that they
     * capture this itemId. Cancel hides the keyboard, then closes and clears the dialog 500 ms
     * later.
     */
    private void showGetPhoneNumber(final String itemId){
        getPnRoot.setVisibility(View.VISIBLE);

        getPnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard(activity);
                handler.postDelayed(new Runnable() {
                    public void run() {
                        getPnRoot.setVisibility(View.GONE);
                        getPnEd.setText("");
                    }
                }, 500);

            }
        });
        getPnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input that is empty after trimming is rejected with a toast. Otherwise the
                // keyboard is hidden and the request is sent 500 ms later.
                if(getPnEd.getText().toString().trim().equals("")) {
                    Toast.makeText(activity, "Please fill phone number", Toast.LENGTH_SHORT).show();
                } else {
                    hideSoftKeyboard(activity);
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            // The channel is chosen from whichever of LvXL or LvTelin is visible
                            // when the delay ends. The typed text gets a "62" prefix, so typing
                            // 81234 sends 6281234, and if neither list is visible nothing is sent.
                            if(LvXL.getVisibility() == View.VISIBLE){
                                buyXLItem(itemId,"62"+getPnEd.getText().toString());
                            } else if(LvTelin.getVisibility() == View.VISIBLE) {
                                buyTelinItem(itemId,"62"+getPnEd.getText().toString());
                            }

                        }
                    }, 500);
                }

            }
        });

    }
    /**
     * Shows the OTP dialog. Cancel hides it and clears the field, while submit rejects an empty
     * field and otherwise calls sendOtp, which uses the trxTelinId stored by buyTelinItem.
     */
    private void showOtpTelin(){
        otpRoot.setVisibility(View.VISIBLE);
        otpCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otpRoot.setVisibility(View.GONE);
                edOtp.setText("");
            }
        });
        otpSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(edOtp.getText().toString().equals("")) {
                    Toast.makeText(activity,"Please fill Otp",Toast.LENGTH_SHORT).show();
                } else {
                    sendOtp();
                }
            }
        });
    }
    /**
     * Hiding the keyboard needs the focused view's window token. With no focused view there is
     * nothing to hide, so the call is skipped.
     */
    private void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        if (activity.getCurrentFocus() != null){
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(), 0);
        }
    }
    /**
     * Leaves the activity with RESULT_CANCELED and a fade-out. The only other way the activity
     * finishes itself is the relogin path, which sets HomeS.RELOG instead.
     */
    private void back(){
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

}
