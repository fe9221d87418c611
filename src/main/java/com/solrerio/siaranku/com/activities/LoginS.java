/*
 * Runs every sign-in path of the app in one activity by switching the visibility of overlapping
 * panels: the main provider list, a phone-number panel with its detail form, a phone registration
 * panel, a forgot-password panel, and a container for the LoginEmail fragment. All clicks arrive
 * in onClick, which sets flag fields (isSrn, isFb, isGg, isTw, isLogPn, isRegPn and others).
 * onBackPressed reads those flags to decide which panel to close, and onActivityResult reads them
 * to decide which SDK gets a result. Each provider's data, whether from Facebook, Google, Twitter,
 * the phone form or the email fragment, is copied into a User, whose run methods build a JSON body
 * and post it with HttpPole. On a result flag of 1 they fill SiarankuUser and finish with
 * RESULT_OK. onCreate must run first, because most methods read the views, resources,
 * configuration and dics it sets up.
 */
package com.solrerio.siaranku.com.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.koushikdutta.ion.Ion;
import com.solrerio.siaranku.com.R;
import com.solrerio.siaranku.com.caches.SiarankuConfiguration;
import com.solrerio.siaranku.com.caches.SiarankuUser;
import com.solrerio.siaranku.com.fragments.LoginEmail;
import com.solrerio.siaranku.com.interfaces.HttpPoleHandler;
import com.solrerio.siaranku.com.models.ClassDictionary;
import com.solrerio.siaranku.com.models.Encrypt;
import com.solrerio.siaranku.com.models.FontBank;
import com.solrerio.siaranku.com.models.HttpPole;
import com.solrerio.siaranku.com.models.ImsiCollector;
import com.solrerio.siaranku.com.models.OpenAppRate;
import com.solrerio.siaranku.com.models.SizeScreen;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so a single onClick switch serves every button, and
 * LoginEmail.OnBackFromFragment so the email fragment can hand back either its typed credentials
 * or a forgot-password request.
 */
public class LoginS extends AppCompatActivity implements View.OnClickListener, LoginEmail.OnBackFromFragment {

    final String TAG = getClass().getSimpleName();
    /**
     * Profile cache written field by field from the server's lg_nm object after any successful
     * login; in this class it is otherwise read only for logging and the welcome toast.
     */
    SiarankuUser userSession;
    SiarankuConfiguration config;
    Handler handler;
    /**
     * activity is used wherever a window-bound object is needed (toasts, SDK login calls, the
     * keyboard, HttpPole in runRegister); context is the application context, used for resources,
     * fonts, animations and the other HttpPole posts.
     */
    Activity activity;
    Context context;
    Resources ress;
    /**
     * Localized strings passed in by the launching intent; setTextFromDics and most toasts
     * dereference it, so the intent must carry it under the R.string.pass_dcs key.
     */
    ClassDictionary dics;

    /**
     * Display size from SizeScreen, read once in setViewSize to turn percentage sizes into pixels.
     */
    Point screenSize;
    /**
     * Full-screen overlay shown while a request is in flight. It has a click listener with no
     * matching case in onClick, so it is clickable and swallows taps that would otherwise reach
     * the panels under it.
     */
    RelativeLayout loader;
    ImageView ivLoader;

    /**
     * Each panel has its own header and body; the methods below move between panels by hiding one
     * set and showing another rather than starting new activities.
     */
    FrameLayout logHeader, logPnHeader, regPnHeader, regPnDHeader;
    FrameLayout frgContainer;
    LinearLayout logBody, logPnBody, regPnBody;
    LinearLayout btnBack, btnPnBack, regPnBtnBack;
    ImageButton btnSr, btnFb, btnTw, btnGg;
    ImageButton btnPnTL, btnPnXL, btnPnIds, btnPnSmart;
    TextView tvHeader, tvBot1, tvBot2;
    TextView tvBck, tvMid, tvSr, tvFb, tvTw, tvGg;
    TextView tvPnHeader, tvPnFb, tvPnTw, tvPnGg, tvPnBot1, tvPnBot2, tvPnBot3;
    TextView tvPnDEmail, tvPnDPwd;
    TextView tvPnBck, tvPnMid;
    LinearLayout logPnDRoot;    // login phone number details
    LinearLayout logPnDMain;

    /**
     * Built lazily by initLogGg on the first Google click, reused afterwards, and disconnected and
     * dropped in onDestroy.
     */
    GoogleApiClient mGoogleApiClient;
    EditText edPndEmail, edPndPwd;
    Button btnPnDLg, btnPndLP;

    RelativeLayout logPnRoot;
    RelativeLayout regPnRoot;
    LinearLayout regPnDRoot;
    LinearLayout regPnDMain;
    LinearLayout regPnDBtnBack;
    EditText regPnDEdPN, regPnDEdPwd, regPnDEdRepPwd;
    Button regPnDSignUp;

    TextView regPnDTvPn, regPnDTvPwd, regPnDTvRepPwd;
    TextView regPnDTvBack;

    ImageButton regPnBtnTelkomsel, regPnBtnXL;
    TextView regPnTvBack, regPnTvMiddle, regPnTvTelkomsel, regPnTvXl, regPnTvBot1, regPnTvBot2;

    /**
     * A fresh client is built on every Twitter attempt in runLoginTw; onActivityResult forwards to
     * it only while isTw is true, which is set in the same click before the client exists.
     */
    TwitterAuthClient twitterAuthClient;
    /**
     * Created once by runLoginFb and reused for later Facebook clicks; onActivityResult forwards
     * to it only while isFb is true.
     */
    CallbackManager callbackManager;

    /**
     * Request body assembled by runRegister. It is overwritten only when isRegXl or isRegTL is
     * set, otherwise it keeps its previous value (initially empty).
     */
    private String params = "";
    /**
     * Which provider the user picked last. Each provider button in onClick sets exactly one of
     * these four to true and the rest to false, and onActivityResult uses them to route the
     * returned intent.
     */
    private boolean isFb = false;
    private boolean isTw = false;
    private boolean isGg = false;
    private boolean isSrn = false;

    /**
     * Carrier flags for the phone detail form. The logPnD_btn_login handler checks isLogI, then
     * isLogX, then isLogTL to pick the mode string, and falls back to the last mode when none is
     * true.
     */
    private boolean isLogE = false;
    private boolean isLogH = false;
    private boolean isLogX = false;
    private boolean isLogI = false;
    private boolean isFpW = false; // forget password flag

    /**
     * True while the phone-login detail form or the phone registration detail form is open; back
     * handling closes that form first and then clears the flag.
     */
    private boolean isLogPn = false;
    private boolean isRegPn = false;
    /**
     * Select the mode resource runRegister sends (mode_a53 or mode_a54); the two registration
     * buttons set them so that only one is true.
     */
    private boolean isRegXl = false;
    private boolean isRegTL = false;
    private boolean isLogTL = false;

    /**
     * Two-phase Facebook flag. While false, the next Graph response only starts a second login
     * that asks for publish permission and flips it to true. While true, the next error-free Graph
     * response is sent to the server. Only onCancel resets it to false.
     */
    private boolean isFbFinished = false;

    /**
     * onActivityResult parses a Google sign-in result only when the request code equals this value
     * and isGg is set.
     */
    final int RC_SIGN_IN = 10001;

    /**
     * Email login fragment, created once by initLogSr and reused. Back handling removes it from
     * the container but keeps the instance in this field.
     */
    LoginEmail logE;

    /**
     * Forgot-password panel. forgetPwLyoutEmail and forgetPwLyoutPn are shown one at a time, and
     * the visible one decides whether the send button posts the email request or the phone-number
     * request.
     */
    LinearLayout forgetPwMain;
    LinearLayout forgetPwLyoutEmail;
    LinearLayout forgetPwLyoutPn;
    TextView forgetPwTvEmail, forgetPwTvPn;
    EditText forgetPwEdEmail, forgetPwEdPn;
    Button forgetPwBtnSend;
    RelativeLayout forgetPwRoot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Twitter.initialize runs here so the SDK is ready before runLoginTw builds a
        // TwitterAuthClient.
        Twitter.initialize(this);
        setContentView(R.layout.activity_login_s);

        activity = this;
        // Application context: resources, configuration, user cache and fonts are read through it,
        // while toasts and SDK logins use the activity field instead.
        context = getApplicationContext();
        ress = context.getResources();
        config = new SiarankuConfiguration(context);
        userSession = new SiarankuUser(context);
        handler = new Handler();
        // Firebase is initialised before any login, because every login request reads
        // FirebaseInstanceId.getInstance().getToken() for its last field.
        FirebaseApp.initializeApp(context);

        // dics stays null when the intent has no extras; setTextFromDics at the end of onCreate
        // reads it without a null check.
        if (getIntent().getExtras() != null) {
            dics = (ClassDictionary) getIntent().getSerializableExtra(ress.getString(R.string.pass_dcs));
        }

        // Main provider panel: the header, the body holding the four provider buttons, and the
        // container that later hosts LoginEmail.
        logHeader = (FrameLayout) findViewById(R.id.logS_header);
        frgContainer = (FrameLayout) findViewById(R.id.logS_frgContainer);
        logBody = (LinearLayout) findViewById(R.id.logS_body);
        btnBack = (LinearLayout) findViewById(R.id.logS_btnBack);
        tvHeader = (TextView) findViewById(R.id.logS_tv_header2);
        tvBck = (TextView) findViewById(R.id.logS_tv_bck);
        tvMid = (TextView) findViewById(R.id.logS_tv_middle);
        tvSr = (TextView) findViewById(R.id.logS_tv_sr);
        tvFb = (TextView) findViewById(R.id.logS_tv_fb);
        tvTw = (TextView) findViewById(R.id.logS_tv_tw);
        tvGg = (TextView) findViewById(R.id.logS_tv_gg);
        tvBot1 = (TextView) findViewById(R.id.logS_tv_bot1);
        tvBot2 = (TextView) findViewById(R.id.logS_tv_bot2);

        // tvBot1 switches from the provider list to the phone-number panel.
        tvBot1.setOnClickListener(this);

        btnSr = (ImageButton) findViewById(R.id.logS_btnSr);
        btnFb = (ImageButton) findViewById(R.id.logS_btnFb);
        btnTw = (ImageButton) findViewById(R.id.logS_btnTw);
        btnGg = (ImageButton) findViewById(R.id.logS_btnGg);

        // Phone-number panel, with its detail form (logPnD_*) nested inside it and hidden until a
        // carrier button is tapped.
        logPnRoot = (RelativeLayout) findViewById(R.id.logPn_root);
        logPnHeader = (FrameLayout) findViewById(R.id.logPn_header);
        logPnDMain = (LinearLayout) findViewById(R.id.logPnD_main);
        logPnBody = (LinearLayout) findViewById(R.id.logPn_body);
        btnPnBack = (LinearLayout) findViewById(R.id.logPn_btnBack);
        logPnDRoot = (LinearLayout) findViewById(R.id.logPnD_root);
        tvPnHeader = (TextView) findViewById(R.id.logPn_tv_header2);
        tvPnBck = (TextView) findViewById(R.id.logPn_tv_bck);
        tvPnMid = (TextView) findViewById(R.id.logPn_tv_middle);
        tvPnFb = (TextView) findViewById(R.id.logPn_tv_fb);
        tvPnTw = (TextView) findViewById(R.id.logPn_tv_tw);
        tvPnGg = (TextView) findViewById(R.id.logPn_tv_gg);
        tvPnBot1 = (TextView) findViewById(R.id.logPn_tv_bot1);
        tvPnBot2 = (TextView) findViewById(R.id.logPn_tv_bot2);
        tvPnBot3 = (TextView) findViewById(R.id.logPn_tv_bot3);

        tvPnDEmail = (TextView) findViewById(R.id.logPnD_tv_email);
        tvPnDPwd = (TextView) findViewById(R.id.logPnD_tv_pwd);
        edPndEmail = (EditText) findViewById(R.id.logPnD_ed_email);
        edPndPwd = (EditText) findViewById(R.id.logPnD_ed_pw);

        // tvPnBot1 returns to the provider list; tvPnBot3 opens the phone registration panel.
        tvPnBot1.setOnClickListener(this);
        tvPnBot3.setOnClickListener(this);

        btnPnDLg = (Button) findViewById(R.id.logPnD_btn_login);
        btnPndLP = (Button) findViewById(R.id.logPnD_btn_lupa_pw);

        btnPnTL = (ImageButton) findViewById(R.id.logPn_btnTelkomsel);
        btnPnXL = (ImageButton) findViewById(R.id.logPn_btnXl);
        btnPnSmart = (ImageButton) findViewById(R.id.logPn_btnSmart);

        btnPnTL.setOnClickListener(this);
        btnPnXL.setOnClickListener(this);
        btnPnSmart.setOnClickListener(this);
        btnPnBack.setOnClickListener(this);
        btnPndLP.setOnClickListener(this);
        btnPnDLg.setOnClickListener(this);

        // Phone registration panel: a carrier choice list whose buttons open the registration
        // detail form.
        regPnRoot = (RelativeLayout) findViewById(R.id.regPn_root);
        regPnHeader = (FrameLayout) findViewById(R.id.regPn_header);
        regPnBody = (LinearLayout) findViewById(R.id.regPn_body);
        regPnBtnBack = (LinearLayout) findViewById(R.id.regPn_btnBack);

        regPnBtnTelkomsel = (ImageButton) findViewById(R.id.regPn_btnTelkomsel);
        regPnBtnXL = (ImageButton) findViewById(R.id.regPn_btnXl);

        regPnTvBack = (TextView) findViewById(R.id.regPn_tv_bck);
        regPnTvMiddle = (TextView) findViewById(R.id.regPn_tv_middle);
        regPnTvTelkomsel = (TextView) findViewById(R.id.regPn_tv_telkomsel);
        regPnTvXl = (TextView) findViewById(R.id.regPn_tv_xl);
        regPnTvBot1 = (TextView) findViewById(R.id.regPn_tv_bot1);
        regPnTvBot2 = (TextView) findViewById(R.id.regPn_tv_bot2);

        // Bold and regular faces are both loaded through FontBank.getRbt; the resource string
        // picks the variant.
        regPnTvMiddle.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_b)));
        regPnTvBot1.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_b)));
        regPnTvBack.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        regPnTvBot2.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        regPnTvTelkomsel.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        regPnTvXl.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));

        regPnBtnBack.setOnClickListener(this);
        regPnBtnTelkomsel.setOnClickListener(this);
        regPnBtnXL.setOnClickListener(this);
        regPnTvBot1.setOnClickListener(this);


        // Registration detail form with the number, password and repeat-password inputs that
        // runRegister reads.
        regPnDHeader = (FrameLayout) findViewById(R.id.regPnD_header);
        regPnDRoot = (LinearLayout) findViewById(R.id.regPnD_root);
        regPnDBtnBack = (LinearLayout) findViewById(R.id.regPnD_btnBack);
        regPnDMain = (LinearLayout) findViewById(R.id.regPnD_main);
        regPnDEdPN = (EditText) findViewById(R.id.regPnD_ed_pn);
        regPnDEdPwd = (EditText) findViewById(R.id.regPnD_ed_pwd);
        regPnDEdRepPwd = (EditText) findViewById(R.id.regPnD_ed_repeatPwd);
        regPnDTvBack = (TextView) findViewById(R.id.regPnD_tv_bck);
        regPnDTvPn = (TextView) findViewById(R.id.regPnD_tv_pn);
        regPnDTvPwd = (TextView) findViewById(R.id.regPnD_tv_pwd);
        regPnDTvRepPwd = (TextView) findViewById(R.id.regPnD_tv_repeatPwd);
        regPnDSignUp = (Button) findViewById(R.id.regPnD_btn_signUp);


        regPnDEdPN.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        regPnDEdPwd.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        regPnDEdRepPwd.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        regPnDTvBack.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        regPnDTvPn.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        regPnDTvPwd.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        regPnDTvRepPwd.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));

        regPnDBtnBack.setOnClickListener(this);
        regPnDSignUp.setOnClickListener(this);

        // Forgot-password panel views; showForgetPwd opens the panel and backForgetPw closes it.
        forgetPwRoot = (RelativeLayout)findViewById(R.id.forgetPW_root);
        forgetPwMain = (LinearLayout) findViewById(R.id.forgetPW_main);
        forgetPwLyoutEmail = (LinearLayout) findViewById(R.id.forgetPW_lyout_edEmail);
        forgetPwLyoutPn = (LinearLayout) findViewById(R.id.forgetPW_lyout_edPn);
        forgetPwTvEmail = (TextView) findViewById(R.id.forgetPW_tv_email);
        forgetPwTvPn = (TextView) findViewById(R.id.forgetPW_tv_pn);
        forgetPwEdEmail = (EditText) findViewById(R.id.forgetPW_ed_email);
        forgetPwEdPn = (EditText) findViewById(R.id.forgetPW_ed_pn);
        forgetPwBtnSend = (Button) findViewById(R.id.forgetPW_btn_send);

        // The panel root's click listener has no case in onClick, so taps on empty parts of the
        // panel are consumed instead of reaching the provider list below.
        forgetPwRoot.setOnClickListener(this);
        forgetPwBtnSend.setOnClickListener(this);

        // The loader overlay is bound here and its gif is loaded by initLoader at the end of
        // onCreate.
        loader = (RelativeLayout) findViewById(R.id.loader_root);
        ivLoader = (ImageView) findViewById(R.id.loader_img);
        loader.setOnClickListener(this);

        // The main panel's labels get their typefaces; the texts come later from setTextFromDics.
        tvBck.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        tvMid.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_b)));
        tvSr.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        tvFb.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        tvTw.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        tvGg.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        tvBot1.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_b)));
        tvBot2.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));

        tvPnBck.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        tvPnMid.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_b)));
        tvPnMid.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_b)));
        tvPnFb.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        tvPnTw.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        tvPnGg.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        tvPnBot1.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_b)));
        tvPnBot2.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        tvPnBot3.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_b)));

        tvPnDPwd.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        tvPnDPwd.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        edPndPwd.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        edPndEmail.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        btnPnDLg.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_b)));
        btnPndLP.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_b)));

        // The four provider buttons; each click sets the provider flags before starting that
        // provider's flow.
        btnSr.setOnClickListener(this);
        btnFb.setOnClickListener(this);
        btnTw.setOnClickListener(this);
        btnGg.setOnClickListener(this);

        btnBack.setOnClickListener(this);

        // These three calls read the view fields assigned above, so they must stay after all
        // findViewById calls.
        initLoader();
        setTextFromDics();
        setViewSize();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Releases the provider clients: the Facebook callback manager is dropped, the Google client
     * is disconnected if still connected and nulled, and the email fragment's onDetach is called
     * directly.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "on Destroy");
        if (callbackManager != null) {
            Log.d(TAG, "fb logout");
            callbackManager = null;
        }
        if (mGoogleApiClient != null) {
            Log.d(TAG, "on Destroy, on googleapiconnected");
            if (mGoogleApiClient.isConnected()) {
                mGoogleApiClient.disconnect();
            }
            mGoogleApiClient = null;
        }
        if (logE != null) {
            logE.onDetach();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super is called first so fragment results are still dispatched before the
        // provider-specific routing below.
        super.onActivityResult(requestCode, resultCode, data);

        // The result reaches an SDK according to the last provider clicked, not according to the
        // request code alone. A Facebook result is processed only while isFb is true and the
        // manager exists.
        if (isFb && callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        if (isGg) {
            if (requestCode == RC_SIGN_IN) {
                // getSignInResultFromIntent parses the returned intent; its status code and
                // message are logged before handleSignInResult checks for success.
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                int getStatusCode = result.getStatus().getStatusCode();
                String getStatus = result.getStatus().getStatusMessage();
                Log.d(TAG, "result from google (status code, status) : " + getStatusCode + ", " + getStatus);
                handleSignInResult(result);
            }
        }
        // Only the Twitter branch has no null check, so it relies on isTw being set only after
        // runLoginTw assigns twitterAuthClient in the same click.
        if (isTw) {
            twitterAuthClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Closes the innermost open layer, checked in a fixed order: the email fragment, the
     * phone-login detail form, the phone registration form, and the forgot-password panel. Only
     * when none is open does it cancel the activity with RESULT_CANCELED and a fade-out.
     */
    @Override
    public void onBackPressed() {
        if (isSrn) {
            tvHeader.setVisibility(View.GONE);
            FragmentManager fm = getSupportFragmentManager();
            // remove keeps logE in its field, so the next email click reuses the same fragment
            // through initLogSr; the fade-in plays on the body shown again below.
            fm.beginTransaction().setCustomAnimations(R.anim.fade_in, 0).remove(logE).commit();

            Animation animIn = AnimationUtils.loadAnimation(context, R.anim.fade_in);
            logBody.clearAnimation();
            logBody.startAnimation(animIn);
            logBody.setVisibility(View.VISIBLE);
            isSrn = false;
        } else if (isLogPn) {
            hideSoftKeyboard(activity);
            tvPnHeader.setVisibility(View.GONE);
            logPnDRoot.setVisibility(View.GONE);
            Animation animIn = AnimationUtils.loadAnimation(context, R.anim.fade_in);
            logPnBody.clearAnimation();
            logPnBody.startAnimation(animIn);
            logPnBody.setVisibility(View.VISIBLE);
            isLogPn = false;
        } else if (isRegPn) {
            // backFromRegPnD does not clear isRegPn, so the flag is cleared here after the form is
            // closed.
            backFromRegPnD();
            isRegPn = false;
        } else if (forgetPwRoot.getVisibility() == View.VISIBLE) {
            tvHeader.setVisibility(View.GONE);
            forgetPwRoot.setVisibility(View.GONE);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    logBody.clearAnimation();
                    Animation animIn = AnimationUtils.loadAnimation(context, R.anim.fade_in);
                    logBody.clearAnimation();
                    logBody.startAnimation(animIn);
                    logBody.setVisibility(View.VISIBLE);
                }
            });
        } else {
            // RESULT_CANCELED tells the caller that no login took place; overridePendingTransition
            // must come right after finish to replace the exit animation.
            setResult(RESULT_CANCELED);
            finish();
            overridePendingTransition(0, R.anim.fade_out);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Toolbar back for the main panel. It closes the email fragment first, then the
            // forgot-password panel, and otherwise cancels the activity. The phone and
            // registration forms have their own back buttons.
            case R.id.logS_btnBack:
                hideSoftKeyboard(activity);
                if (isSrn) {
                    hideSoftKeyboard(activity);
                    tvHeader.setVisibility(View.GONE);
                    FragmentManager fm = getSupportFragmentManager();
                    fm.beginTransaction().setCustomAnimations(R.anim.fade_in, 0).remove(logE).commit();

                    Animation animIn = AnimationUtils.loadAnimation(context, R.anim.fade_in);
                    logBody.clearAnimation();
                    logBody.startAnimation(animIn);
                    logBody.setVisibility(View.VISIBLE);
                    isSrn = false;
                } else if (forgetPwRoot.getVisibility() == View.VISIBLE) {
                    backForgetPw();
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                    overridePendingTransition(0, R.anim.fade_out);
                }
                break;
            // Email option: the social flags are cleared so a later onActivityResult is not handed
            // to a social SDK, then the fragment is created if needed and shown.
            case R.id.logS_btnSr:
                isSrn = true;
                isFb = false;
                isGg = false;
                isTw = false;

                initLogSr();
                showLogSr();
                break;
            case R.id.logS_btnFb:
                isSrn = false;
                isFb = true;
                isGg = false;
                isTw = false;
                // The SDK is initialised only once per process. logOut drops any current Facebook
                // session before runLoginFb starts a new read-permission login.
                if (!FacebookSdk.isInitialized()) {
                    initLogFb();
                }
                LoginManager.getInstance().logOut();
                runLoginFb();
                break;
            case R.id.logS_btnTw:
                isSrn = false;
                isFb = false;
                isTw = true;
                isGg = false;
                // Twitter needs no prior check here; runLoginTw builds a new client on every tap.
                initLogTwitter();
                runLoginTw();
                break;
            case R.id.logS_btnGg:
                isSrn = false;
                isFb = false;
                isTw = false;
                isGg = true;
                // The auto-managed Google client is built only once per activity and reused by
                // later clicks.
                if (mGoogleApiClient == null) {
                    initLogGg();
                }
                runLoginGg();
                break;
            // Swaps the provider list for the phone-number panel without animation.
            case R.id.logS_tv_bot1:
                logHeader.setVisibility(View.GONE);
                logBody.setVisibility(View.GONE);
                logPnBody.setVisibility(View.VISIBLE);
                logPnRoot.setVisibility(View.VISIBLE);
                break;
            // The send work runs 500 ms after the keyboard is hidden. The choice between the email
            // and phone request is made when the runnable runs, from whichever input row is
            // visible then.
            case R.id.forgetPW_btn_send:
                hideSoftKeyboard(activity);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (forgetPwLyoutEmail.getVisibility() == View.VISIBLE) {
                            sendForgetPwEmail();
                        } else {
                            sendForgetPwPn();
                        }
                    }
                }, 500);
                break;
            case R.id.logPn_btnBack:
                hideSoftKeyboard(activity);
                // When the detail form is open this returns to the carrier list; otherwise the
                // whole activity is cancelled.
                if (isLogPn) {
                    backFromLogPn();
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                    overridePendingTransition(0, R.anim.fade_out);
                }
                break;
            // Both carrier buttons open the same detail form. Only the flags and the header text
            // differ, and the flags pick the mode string when the user logs in.
            case R.id.logPn_btnTelkomsel:
                isLogPn = true;
                isLogTL = true;
                isLogX = false;
                showLogTelkomsel();
                break;
            case R.id.logPn_btnXl:
                isLogPn = true;
                isLogTL = false;
                isLogX = true;
                showLogXL();
                break;
            case R.id.logPn_btnSmart:
                // This option skips the detail form. It reads the IMSI through ImsiCollector,
                // encrypts it with Encrypt using the key and IV strings from resources, and sends
                // it as sf3 with empty number and password through runPLg.
                String imsi = ImsiCollector.getImsiTelephony(activity);
                imsi = Encrypt.encrypt(imsi, ress.getString(R.string.scrKyAes), ress.getString(R.string.ivKyAes));

                User logSmartLg = new User();
                logSmartLg.setSf1("");
                logSmartLg.setSf2("");
                logSmartLg.setSf3(imsi);
                logSmartLg.setSf6(FirebaseInstanceId.getInstance().getToken());
                // The mode string is fixed for this button, unlike the detail form, which derives
                // it from flags.
                logSmartLg.setType("smartfren");
                logSmartLg.setUrl(ress.getString(R.string.bau));
                logSmartLg.runPLg();
                break;
            // Returns from the phone panel to the provider list.
            case R.id.logPn_tv_bot1:
                logPnRoot.setVisibility(View.GONE);
                logHeader.setVisibility(View.VISIBLE);
                logBody.setVisibility(View.VISIBLE);
                break;
            // Switches to the registration panel by hiding the phone header and body;
            // regPn_tv_bot1 reverses this.
            case R.id.logPn_tv_bot3:
                logPnHeader.setVisibility(View.GONE);
                logPnBody.setVisibility(View.GONE);
                regPnRoot.setVisibility(View.VISIBLE);
                break;
            case R.id.logPnD_btn_login:
                hideSoftKeyboard(activity);
                String md = "";
                String un;
                String pw;
                // The typed number gets "62" prepended: input "81234" becomes "6281234". The
                // password is sent as typed.
                un = "62" + edPndEmail.getText().toString();
                pw = edPndPwd.getText().toString();
                // isLogI is checked first, then isLogX, then isLogTL; if all are false the last
                // mode string is used.
                if (isLogI) {
                    md = "indosat";
                } else if (isLogX) {
                    md = "xl";
                } else if (isLogTL) {
                    md = "telkomsel";
                } else {
                    md = "smartfren";
                }
                User logPLg = new User();
                logPLg.setSf1(un);
                logPLg.setSf2(pw);
                logPLg.setSf3("");
                logPLg.setSf6(FirebaseInstanceId.getInstance().getToken());
                logPLg.setType(md);
                logPLg.setUrl(ress.getString(R.string.bau));
                logPLg.runPLg();
                break;
            // Forgot password from the phone form. All phone panels are hidden and the main panel
            // is restored beneath, then the forgot-password panel opens with the phone row
            // visible, so its send button will call sendForgetPwPn.
            case R.id.logPnD_btn_lupa_pw:
                hideSoftKeyboard(activity);
                tvPnHeader.setVisibility(View.GONE);
                logPnDRoot.setVisibility(View.GONE);
                logPnRoot.setVisibility(View.GONE);
                logHeader.setVisibility(View.VISIBLE);
                logBody.setVisibility(View.VISIBLE);
                forgetPwLyoutEmail.setVisibility(View.GONE);
                forgetPwLyoutPn.setVisibility(View.VISIBLE);
                isLogPn = false;
                showForgetPwd();
                break;
            // The detail form's own back button closes the form and clears isRegPn, like the
            // hardware back.
            case R.id.regPnD_btnBack:
                backFromRegPnD();
                isRegPn = false;
                break;
            // runRegister checks the two password fields itself before sending.
            case R.id.regPnD_btn_signUp:
                runRegister();
                break;
            // Back on the registration list leaves the activity with RESULT_CANCELED rather than
            // returning to the phone panel.
            case R.id.regPn_btnBack:
                setResult(RESULT_CANCELED);
                finish();
                overridePendingTransition(0, R.anim.fade_out);
                break;
            // Both registration buttons open the same form; the flags set here decide the mode
            // string runRegister sends.
            case R.id.regPn_btnTelkomsel:
                isRegPn = true;
                isRegTL = true;
                isRegXl = false;
                showRegPN();
                break;
            case R.id.regPn_btnXl:
                isRegPn = true;
                isRegXl = true;
                isRegTL = false;
                showRegPN();
                break;
            // Returns from the registration list to the phone panel.
            case R.id.regPn_tv_bot1:
                regPnRoot.setVisibility(View.GONE);
                logPnHeader.setVisibility(View.VISIBLE);
                logPnBody.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    /**
     * Receives one string from LoginEmail, split on '|': "name|secret" gives ["name", "secret"].
     * String.split drops trailing empty parts, so "name|" yields one element and params[1] would
     * throw; the fragment must send a non-empty second part. Text after a second '|' is ignored.
     */
    @Override
    public void OnBackFromFragment(String result) {
        hideSoftKeyboard(activity);
        String[] params = result.split("\\|");
        Log.d(TAG, "OnBackFromFragment: email : " + params[0]);
        Log.d(TAG, "OnBackFromFragment: password length : " + params[1].length());

        // A first part equal to R.string.en_forgetPassword means the fragment's forgot-password
        // link was used. The fragment is removed and the panel opens with the email row, so its
        // send will call sendForgetPwEmail.
        if (params[0].equals(ress.getString(R.string.en_forgetPassword))) {
            isSrn = false;
            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction().setCustomAnimations(R.anim.fade_in, 0).remove(logE).commit();
            forgetPwLyoutPn.setVisibility(View.GONE);
            forgetPwLyoutEmail.setVisibility(View.VISIBLE);
            showForgetPwd();
        } else {
            // Otherwise the two parts are the email and password for runELg; the Firebase token is
            // stored in sf6, which runELg also sends.
            User logEm = new User();
            logEm.setUrl(ress.getString(R.string.bau));
            logEm.setEf1(params[0]);
            logEm.setEf2(params[1]);
            logEm.setSf6(FirebaseInstanceId.getInstance().getToken());
            logEm.runELg();
        }
    }

    /**
     * Ion loads the animated gif from assets into the loader image once; after that the network
     * methods only toggle the overlay's visibility.
     */
    private void initLoader() {
        Ion.with(activity)
                .load("file:///android_asset/loader.gif")
                .intoImageView(ivLoader);
    }

    /**
     * Turns percentages of the screen into pixels using integer arithmetic. Headers are 12% of the
     * height, body side margins 10% and bottom margins 5% of the width, form side margins 4%, and
     * the loader image is a square of 40% of the width. On a 1080x1920 screen the header is
     * 1920*12/100 = 230 px, the body margins 108 px and the loader 432 px. The params are changed
     * in place during onCreate, before the first layout pass.
     */
    void setViewSize() {
        screenSize = SizeScreen.get(context);

        // Each cast must match the parent layout used in XML; a mismatch throws ClassCastException
        // when the activity starts.
        RelativeLayout.LayoutParams paramsHeader = (RelativeLayout.LayoutParams)
                logHeader.getLayoutParams();
        paramsHeader.width = screenSize.x;
        paramsHeader.height = screenSize.y * 12 / 100;

        RelativeLayout.LayoutParams paramsBody = (RelativeLayout.LayoutParams)
                logBody.getLayoutParams();
        paramsBody.leftMargin = screenSize.x * 10 / 100;
        paramsBody.rightMargin = screenSize.x * 10 / 100;
        paramsBody.bottomMargin = screenSize.x * 5 / 100;

        RelativeLayout.LayoutParams paramsIvLoader = (RelativeLayout.LayoutParams)
                ivLoader.getLayoutParams();
        paramsIvLoader.width = screenSize.x * 40 / 100;
        paramsIvLoader.height = screenSize.x * 40 / 100;

        RelativeLayout.LayoutParams paramsFrgContainer = (RelativeLayout.LayoutParams)
                frgContainer.getLayoutParams();
        paramsFrgContainer.leftMargin = (screenSize.x * 4) / 100;
        paramsFrgContainer.rightMargin = (screenSize.x * 4) / 100;

        RelativeLayout.LayoutParams paramsPnHeader = (RelativeLayout.LayoutParams)
                logPnHeader.getLayoutParams();
        paramsPnHeader.width = screenSize.x;
        paramsPnHeader.height = screenSize.y * 12 / 100;

        // logPnDMain sits inside a LinearLayout, so its params are LinearLayout.LayoutParams,
        // unlike the panels in the RelativeLayout root.
        LinearLayout.LayoutParams paramsPnDMain = (LinearLayout.LayoutParams)
                logPnDMain.getLayoutParams();
        paramsPnDMain.leftMargin = (screenSize.x * 4) / 100;
        paramsPnDMain.rightMargin = (screenSize.x * 4) / 100;

        RelativeLayout.LayoutParams paramsPnBody = (RelativeLayout.LayoutParams)
                logPnBody.getLayoutParams();
        paramsPnBody.leftMargin = screenSize.x * 10 / 100;
        paramsPnBody.rightMargin = screenSize.x * 10 / 100;
        paramsPnBody.bottomMargin = screenSize.x * 5 / 100;

        RelativeLayout.LayoutParams paramsRegPnHeader = (RelativeLayout.LayoutParams)
                regPnHeader.getLayoutParams();
        paramsRegPnHeader.width = screenSize.x;
        paramsRegPnHeader.height = screenSize.y * 12 / 100;

        // Same 4% side margins as the phone detail form, so both detail forms line up.
        LinearLayout.LayoutParams paramsRegPnDMain = (LinearLayout.LayoutParams)
                regPnDMain.getLayoutParams();
        paramsRegPnDMain.leftMargin = (screenSize.x * 4) / 100;
        paramsRegPnDMain.rightMargin = (screenSize.x * 4) / 100;

        RelativeLayout.LayoutParams paramsRegPnBody = (RelativeLayout.LayoutParams)
                regPnBody.getLayoutParams();
        paramsRegPnBody.leftMargin = screenSize.x * 10 / 100;
        paramsRegPnBody.rightMargin = screenSize.x * 10 / 100;
        paramsRegPnBody.bottomMargin = screenSize.x * 5 / 100;

        RelativeLayout.LayoutParams paramsForgetPwMain = (RelativeLayout.LayoutParams)forgetPwMain.getLayoutParams();
        paramsForgetPwMain.leftMargin = (screenSize.x * 4) / 100;
        paramsForgetPwMain.rightMargin = (screenSize.x * 4) / 100;
    }

    /**
     * Copies localized strings from dics into the main, phone and forgot-password panels. The
     * registration panels and the carrier form headers are not set here; the headers get their
     * text when a form opens.
     */
    void setTextFromDics() {
        tvBck.setText(dics.getBck());
        tvMid.setText(dics.getSelectSignInMethod());
        tvBot1.setText(dics.getSignInWithPhoneNumber());
        tvBot2.setText(dics.getTermOfUseAndPrivacy());

        tvPnMid.setText(dics.getSignInWithPhoneNumber());
        tvPnBck.setText(dics.getBck());
        tvPnBot1.setText(dics.getSignIn());
        tvPnBot2.setText(dics.getTermOfUseAndPrivacy());
        tvPnBot3.setText(dics.getRegister());

        btnPnDLg.setText(dics.getLogin());
        btnPndLP.setText(dics.getForgetPassword());
        tvPnDPwd.setText(dics.getPassword());
        edPndEmail.setHint(dics.getPhoneNumber());
        edPndPwd.setHint(dics.getPasswordHint());

        forgetPwEdEmail.setHint(dics.getEmail());
        forgetPwEdPn.setHint(dics.getPhoneNumber());
        forgetPwBtnSend.setText(dics.getSend());
        forgetPwBtnSend.setText(dics.getSend());

        tvHeader.setText(dics.getSignInWithSiarankuID());
    }

    /* get log data after click button */

    void initLogFb() {
        // Initialises the Facebook SDK with the application context; onClick calls this only when
        // FacebookSdk.isInitialized() is false.
        FacebookSdk.sdkInitialize(context);
    }

    void runLoginFb() {
        // The callback is registered only when callbackManager is first created. Later clicks
        // reuse it and only start a new read-permission login at the end of this method.
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();

            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    Log.d(TAG, "loginFb Success userid: " + loginResult.getAccessToken().getUserId());
                    Log.d(TAG, "loginFb Success declined permission (size) : " + loginResult.getRecentlyDeniedPermissions().size());

                    // Any permission the user declined in this login stops the flow with a toast.
                    // Otherwise a Graph "me" request fetches the profile fields set below.
                    if (loginResult.getRecentlyDeniedPermissions().size() > 0) {
                        Toast.makeText(activity, dics.getDeclinedPermissionLogin(), Toast.LENGTH_SHORT).show();
                    } else {
                        Log.d(TAG, "onSuccess: accessToken : " + loginResult.getAccessToken());
                        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                Log.d(TAG, "graph req success (object) : " + object.toString());
                                Log.d(TAG, "graph req success (graph response) : " + response.getRawResponse());
                                Log.d(TAG, "graph req success (graph response error) : " + response.getError());

                                // The first response of a run only starts a publish-permission
                                // login and sets isFbFinished. That login's onSuccess repeats the
                                // Graph request, and the second response is the one sent to the
                                // server. A response carrying an error is ignored.
                                if (isFbFinished) {
                                    if (response.getError() == null) {
                                        User user = new User();
                                        user.setSf1(object.optString("id"));
                                        user.setSf2(object.optString("first_name"));
                                        user.setSf3(object.optString("last_name"));
                                        // Only the first letter of gender is kept: "male" becomes
                                        // "m", "female" becomes "f", and any other value or a
                                        // missing field becomes an empty string.
                                        if (object.optString("gender").length() > 0) {
                                            switch (object.optString("gender").substring(0, 1)) {
                                                case "m":
                                                    user.setSf4("m");
                                                    break;
                                                case "f":
                                                    user.setSf4("f");
                                                    break;
                                                default:
                                                    user.setSf4("");
                                                    break;
                                            }
                                        } else {
                                            user.setSf4("");
                                        }
                                        // optString returns an empty string when the user shared
                                        // no email, so sf5 is then empty rather than null.
                                        user.setSf5(object.optString("email"));
                                        user.setSf6(FirebaseInstanceId.getInstance().getToken());
                                        user.setUrl(ress.getString(R.string.bau));
                                        // Facebook logins are tagged with R.string.a3_t1; Twitter
                                        // uses a3_t2 and Google a3_t3, and runSLg sends this under
                                        // a3_f1.
                                        user.setType(ress.getString(R.string.a3_t1));
                                        user.runSLg();
                                    }
                                } else {
                                    isFbFinished = true;
                                    Log.d(TAG, "onSuccess: login with publish permissions");
                                    LoginManager.getInstance().logInWithPublishPermissions(activity, Arrays.asList("publish_actions"));
                                }
                            }
                        });
                        // The fields parameter limits the Graph response to these five values,
                        // which the callback above maps to sf1 to sf5.
                        Bundle params = new Bundle();
                        params.putString("fields", "id, first_name, last_name, gender, email");
                        request.setParameters(params);
                        request.executeAsync();
                    }
                }

                @Override
                public void onCancel() {
                    // Resetting the flag makes the next attempt start again from the
                    // read-permission phase.
                    Toast.makeText(activity, dics.getProcessCanceled(), Toast.LENGTH_SHORT).show();
                    isFbFinished = false;
                }

                @Override
                public void onError(FacebookException error) {
                    Log.e(TAG, "on fb login error : " + error.getLocalizedMessage());
                    Log.e(TAG, "on fb login error : " + error.getMessage());
                }
            });
        }

        // Starts the read-permission login on every call, whether or not the callback was just
        // registered.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }

    /**
     * Builds the Google client with email scope. enableAutoManage ties connect and disconnect to
     * this activity and allows one such client per activity, so onClick builds it only while
     * mGoogleApiClient is null.
     */
    void initLogGg() {
        GoogleSignInOptions gso =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .build();

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this /* FragmentActivity */, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        Log.d(TAG, "connection result : " + connectionResult.getErrorMessage());
                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    /**
     * Starts the Google account chooser; its result comes back to onActivityResult under
     * RC_SIGN_IN.
     */
    void runLoginGg() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * A failed result is only logged. On success the Google id, given name, family name and email
     * go into sf1, sf2, sf3 and sf5, with an empty gender and type a3_t3. The account is signed
     * out right after the request starts, so the next sign-in does not reuse this account on its
     * own.
     */
    void handleSignInResult(GoogleSignInResult result) {
        Log.d(TAG, "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            Log.d(TAG, "user data : " + acct.getDisplayName() + ", \n " + acct.getFamilyName()
                    + ", \n" + acct.getGivenName() + ", \n" + acct.getId()
                    + ", \n" + acct.getEmail() + ", \n" + acct.getPhotoUrl());
            User user = new User();
            user.setSf1(acct.getId());
            user.setSf2(acct.getGivenName());
            user.setSf3(acct.getFamilyName());
            user.setSf4("");    // doesn't provide in acct
            user.setSf5(acct.getEmail());
            user.setSf6(FirebaseInstanceId.getInstance().getToken());
            user.setUrl(ress.getString(R.string.bau));
            user.setType(ress.getString(R.string.a3_t3));
            user.runSLg();
            signOutGoogleApi();
        }
    }

    /**
     * Signs the Google account out of the client; the resulting status is only logged.
     */
    void signOutGoogleApi() {
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                Log.d(TAG, "status google api : " + status);
            }
        });
    }

    void initLogTwitter() {

    }

    /**
     * Before API 21 the app checks for an app that can take a text/plain share from a package
     * starting with com.twitter.android; from API 21 on it assumes the check passes. A new
     * TwitterAuthClient is built for each attempt and kept in the field so onActivityResult can
     * forward the result.
     */
    void runLoginTw() {
        boolean isInstalled = true;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            isInstalled = isTwitterIstanlled();
        }

        if (isInstalled) {
            twitterAuthClient = new TwitterAuthClient();
            twitterAuthClient.authorize(activity, new com.twitter.sdk.android.core.Callback<TwitterSession>() {
                @Override
                public void success(Result<TwitterSession> result) {
                    Log.d(TAG, "success login twitter : " + result.data.getUserId());
                    Log.d(TAG, "success login twitter : " + result.data.getUserName());

                    User user = new User();
                    // The numeric Twitter id becomes a string by concatenation. The user name goes
                    // into sf2, and the remaining profile fields stay empty because the session
                    // supplies no more.
                    user.setSf1("" + result.data.getId());
                    user.setSf2(result.data.getUserName());
                    user.setSf3("");
                    user.setSf4("");
                    user.setSf5("");
                    user.setSf6(FirebaseInstanceId.getInstance().getToken());
                    user.setUrl(ress.getString(R.string.bau));
                    user.setType(ress.getString(R.string.a3_t2));

                    user.runSLg();
                }

                @Override
                public void failure(TwitterException exception) {
                    // Authorization failures, including a user cancel, are shown with the
                    // exception's own message.
                    Toast.makeText(activity, exception.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(activity, "Install twitter on your device first.", Toast.LENGTH_SHORT).show();
        }
    }

    private boolean checkIfTwitterInstaled() {
        String getPkgInfo;
        String getPkgInfo2;
        boolean isInstalled = false;
        PackageManager pkManager = activity.getPackageManager();
        try {
            PackageInfo pkgInfo = pkManager.getPackageInfo("com.solrerio.siaranku.com", 0);
            PackageInfo pkgInfo2 = pkManager.getPackageInfo("com.twitter.android", 0);
            getPkgInfo = pkgInfo.toString();
            getPkgInfo2 = pkgInfo2.toString();
            Log.d(TAG, "checkIfTwitterInstaled  1: " + getPkgInfo);
            Log.d(TAG, "checkIfTwitterInstaled  2: " + getPkgInfo2);

            if (getPkgInfo.equals("com.twitter.android")) {
                isInstalled = true;
            } else {
                isInstalled = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return isInstalled;
    }

    /**
     * Asks PackageManager for activities that accept a text/plain ACTION_SEND with
     * MATCH_DEFAULT_ONLY, and returns true on the first one whose package name starts with
     * com.twitter.android. Returns false when the list is empty or no entry matches.
     */
    private boolean isTwitterIstanlled() {
        boolean resolved = false;
        Intent tweetIntent = new Intent(Intent.ACTION_SEND);
        tweetIntent.putExtra(Intent.EXTRA_TEXT, "This is a Test.");
        tweetIntent.setType("text/plain");

        PackageManager packManager = getPackageManager();
        List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);

        for (ResolveInfo resolveInfo : resolvedInfoList) {
            if (resolveInfo.activityInfo.packageName.startsWith("com.twitter.android")) {
                tweetIntent.setClassName(
                        resolveInfo.activityInfo.packageName,
                        resolveInfo.activityInfo.name);
                resolved = true;
                break;
            }
        }
        return resolved;
    }

    /**
     * Creates the email fragment once, passing dics under the same key the activity received it
     * with, so the fragment can read the same strings.
     */
    void initLogSr() {
        if (logE == null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(ress.getString(R.string.pass_dcs), dics);
            logE = new LoginEmail().newInstance(bundle);
        }
    }

    /**
     * replace puts logE into logS_frgContainer under its simple class name as tag. The fade-in
     * applies only on enter, matching the remove calls used on the way back.
     */
    void showLogSr() {
        logBody.setVisibility(View.GONE);
        tvHeader.setText(dics.getSignInWithSiarankuID());
        tvHeader.setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, 0).replace(R.id.logS_frgContainer, logE, LoginEmail.class.getSimpleName()).commit();
    }

    private void showLogIds() {
        edPndEmail.setText("");
        edPndPwd.setText("");
        logPnBody.setVisibility(View.GONE);
        tvPnHeader.setText("Sign in with Indosat");
        tvPnHeader.setVisibility(View.VISIBLE);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Animation animIn = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
                logPnDRoot.clearAnimation();
                logPnDRoot.startAnimation(animIn);
                logPnDRoot.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Clears both inputs so an earlier attempt's number and password don't carry over, then fades
     * in the detail form. onClick already runs on the UI thread, so runOnUiThread runs the block
     * at once.
     */
    private void showLogTelkomsel() {
        edPndEmail.setText("");
        edPndPwd.setText("");
        logPnBody.setVisibility(View.GONE);
        tvPnHeader.setText("Sign in with Telkomsel");
        tvPnHeader.setVisibility(View.VISIBLE);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Animation animIn = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
                logPnDRoot.clearAnimation();
                logPnDRoot.startAnimation(animIn);
                logPnDRoot.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Works like the other carrier form opener, except the header text comes from dics.
     */
    private void showLogXL() {
        edPndEmail.setText("");
        edPndPwd.setText("");
        logPnBody.setVisibility(View.GONE);
        tvPnHeader.setText(dics.getSignWithXL());
        tvPnHeader.setVisibility(View.VISIBLE);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Animation animIn = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
                logPnDRoot.clearAnimation();
                logPnDRoot.startAnimation(animIn);
                logPnDRoot.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Hides the registration list and shows the detail form with all three inputs cleared, so
     * reopening it after a failed attempt starts blank.
     */
    private void showRegPN() {
        regPnHeader.setVisibility(View.GONE);
        regPnBody.setVisibility(View.GONE);
        regPnDRoot.setVisibility(View.VISIBLE);
        regPnDEdPN.setText("");
        regPnDEdPwd.setText("");
        regPnDEdRepPwd.setText("");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Animation animIn = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
                regPnDMain.clearAnimation();
                regPnDMain.startAnimation(animIn);
                regPnDMain.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Closes the registration detail form and fades the carrier list back in. The two back paths
     * clear isRegPn themselves after calling this.
     */
    private void backFromRegPnD() {
        hideSoftKeyboard(activity);
        regPnDRoot.setVisibility(View.GONE);
        regPnHeader.setVisibility(View.VISIBLE);

        Animation animIn = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        regPnBody.clearAnimation();
        regPnBody.startAnimation(animIn);
        regPnBody.setVisibility(View.VISIBLE);
    }

    /**
     * Callers choose the email or phone row before calling. This method only resets both inputs,
     * sets the header and fades the panel in over the hidden main body.
     */
    private void showForgetPwd() {
        tvHeader.setText(dics.getForgetPassword());
        tvHeader.setVisibility(View.VISIBLE);
        logBody.setVisibility(View.GONE);
        forgetPwEdEmail.setText("");
        forgetPwEdPn.setText("");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                forgetPwRoot.clearAnimation();
                Animation animIn = AnimationUtils.loadAnimation(context, R.anim.fade_in);
                forgetPwRoot.startAnimation(animIn);
                forgetPwRoot.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The email is sent as typed; runForgetPwEmail sets the url itself.
     */
    private void sendForgetPwEmail() {
        User forgetPwEmail = new User();
        forgetPwEmail.setfPwEmail(forgetPwEdEmail.getText().toString());
        forgetPwEmail.runForgetPwEmail();
    }

    private void sendForgetPwPn() {
        User forgetPwPn = new User();
        // The same "62" prefix as the phone login: "81234" is sent as "6281234".
        forgetPwPn.setfPwNumb("62" + forgetPwEdPn.getText().toString());
        forgetPwPn.runForgetPwNumber();
    }

    /**
     * Closes the phone detail form and any forgot-password panel, and restores the carrier list
     * with a fade-in. It clears isLogPn itself, unlike backFromRegPnD.
     */
    private void backFromLogPn() {
        Log.d(TAG, "backForgetPwPn: ");
        hideSoftKeyboard(activity);
        tvPnHeader.setVisibility(View.GONE);
        forgetPwRoot.setVisibility(View.GONE);
        logPnDRoot.setVisibility(View.GONE);
        Animation animIn = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        logPnBody.clearAnimation();
        logPnBody.startAnimation(animIn);
        logPnBody.setVisibility(View.VISIBLE);
        isLogPn = false;
    }

    /**
     * Used by the toolbar back and by both forgot-password success handlers. It leaves the row
     * visibility as it is, so each caller of showForgetPwd sets the row again.
     */
    private void backForgetPw() {
        tvHeader.setVisibility(View.GONE);
        forgetPwRoot.setVisibility(View.GONE);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logBody.clearAnimation();
                Animation animIn = AnimationUtils.loadAnimation(context, R.anim.fade_in);
                logBody.clearAnimation();
                logBody.startAnimation(animIn);
                logBody.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * The two passwords must match before anything is sent. The number gets a "0" prefix here, not
     * "62" as in login: "81234" is sent as msisdn "081234". JSONObject.quote escapes and quotes
     * the typed values, so a double quote in a password cannot break the JSON.
     */
    private void runRegister() {
        hideSoftKeyboard(activity);
        if (checkPwdValid()) {
            if (isRegXl) {
                params = "{\"mode\":\""+ress.getString(R.string.mode_a53)+"\",\"sid\":\""+config.getSd()+"\",\"msisdn\":"+JSONObject.quote("0"+regPnDEdPN.getText().toString())+",\"password\":"+JSONObject.quote(regPnDEdPwd.getText().toString())+", \"lang\":\""+config.getLang()+"\"}";
            } else if (isRegTL){
                params = "{\"mode\":\""+ress.getString(R.string.mode_a54)+"\",\"sid\":\""+config.getSd()+"\",\"msisdn\":"+JSONObject.quote("0"+regPnDEdPN.getText().toString())+",\"password\":"+JSONObject.quote(regPnDEdPwd.getText().toString())+", \"lang\":\""+config.getLang()+"\"}";
            }
            // The loader stays up until one of the delayed runnables below hides it.
            loader.setVisibility(View.VISIBLE);
            HttpPole.post(activity, ress.getString(R.string.bau), params).responseHandler(new HttpPoleHandler() {
                @Override
                public void onPoleSuccess(String result) {
                    Log.d(TAG, "onRunRegister Success : " + result);
                    try {
                        final JSONObject rootObj = new JSONObject(result);
                        // Result flag under arp_ress. A value of 1 toasts a welcome, waits 800 ms
                        // and returns to the carrier list. A value of 0 waits 2500 ms, shows the
                        // server text from arp_dcn, and calls OpenAppRate.open when arp_ec is -2.
                        // Any other value, or JSON that fails to parse, leaves the loader on
                        // screen.
                        if (rootObj.optInt(ress.getString(R.string.arp_ress)) == 1) {
                            Toast.makeText(activity, "Selamat bergabung di Siaranku.", Toast.LENGTH_SHORT).show();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loader.setVisibility(View.GONE);
                                    backFromRegPnD();
                                }
                            }, 800);
                        } else if (rootObj.optInt(ress.getString(R.string.arp_ress)) == 0) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loader.setVisibility(View.GONE);
                                    Toast.makeText(activity, rootObj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT).show();
                                    if (rootObj.optInt(ress.getString(R.string.arp_ec)) == -2) {
                                        OpenAppRate.open(activity);
                                    }
                                }
                            }, 2500);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPoleFailed(final String error) {
                    Log.d(TAG, "failed login sosmed : " + error);
                    // The loader is hidden after 2500 ms and again before the toast 2500 ms later,
                    // so the error message appears about 5 s after the failure.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loader.setVisibility(View.GONE);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loader.setVisibility(View.GONE);
                                    Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                                }
                            }, 2500);
                        }
                    }, 2500);
                }
            });
        } else {
            Toast.makeText(activity, "Password not match.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Exact, case-sensitive string comparison; two empty fields count as a match.
     */
    private boolean checkPwdValid() {
        return (regPnDEdPwd.getText().toString().equals(regPnDEdRepPwd.getText().toString())) ? true : false;
    }

    /**
     * Holds one login or recovery request. Setters fill the fields, then one run method builds prm
     * and posts it to url. As an inner class it uses the activity's loader, handler, userSession,
     * config and resources directly, so each instance is tied to this activity.
     */
    private class User {
        /**
         * url is set by callers for the login methods, while both forgot-password methods set it
         * themselves; prm is always rebuilt by the run method before posting.
         */
        String url, prm;
        /**
         * The meaning depends on the run method. For runSLg, sf1 to sf5 are id, first name, last
         * name, gender letter and email. For runPLg, sf1 is the number, sf2 the password and sf3
         * the encrypted value or empty. sf6 is the Firebase token in every login.
         */
        String sf1;
        String sf2;
        String sf3;
        String sf4;
        String sf5;
        String sf6;
        /**
         * Email and password from the fragment, read only by runELg.
         */
        String ef1;
        String ef2;
        /**
         * Targets of the two forgot-password requests, each read by its own run method.
         */
        String fPwEmail;
        String fPwNumb;

        /**
         * Login type placed under a3_f1 by runSLg and runPLg; runELg ignores it and sends
         * R.string.a3_t4.
         */
        String type;

        public User() {

        }

        public void setType(String type) {
            this.type = type;
        }

        public void setEf1(String ef1) {
            this.ef1 = ef1;
        }

        public void setEf2(String ef2) {
            this.ef2 = ef2;
        }

        public void setSf1(String sf1) {
            this.sf1 = sf1;
        }

        public void setSf2(String sf2) {
            this.sf2 = sf2;
        }

        public void setSf3(String sf3) {
            this.sf3 = sf3;
        }

        public void setSf4(String sf4) {
            this.sf4 = sf4;
        }

        public void setSf5(String sf5) {
            this.sf5 = sf5;
        }

        public void setSf6(String sf6) {
            this.sf6 = sf6;
        }

        public void setfPwEmail(String fPwEmail) {
            this.fPwEmail = fPwEmail;
        }

        public void setfPwNumb(String fPwNumb) {
            this.fPwNumb = fPwNumb;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setPrm(String prm) {
            this.prm = prm;
        }

        /**
         * Social login: mode_a3 with keys from the a3_f1 to a3_f7 resources and uid fixed at "0".
         * sf1 to sf5 go through JSONObject.quote, while type and the sf6 token are placed between
         * plain quotes.
         */
        public void runSLg() {
            loader.setVisibility(View.VISIBLE);

            setPrm("{\"mode\":\"" + ress.getString(R.string.mode_a3) + "\","
                    + "\"" + ress.getString(R.string.conf_sid) + "\":\"" + config.getSd() + "\", "
                    + "\"uid\":\"0\", \"lang\":\"" + config.getLang() + "\", "
                    + "\"" + ress.getString(R.string.a3_f1) + "\":\"" + type + "\","
                    + "\"" + ress.getString(R.string.a3_f2) + "\":" + JSONObject.quote(sf1) + ","
                    + "\"" + ress.getString(R.string.a3_f3) + "\":" + JSONObject.quote(sf2) + ","
                    + "\"" + ress.getString(R.string.a3_f4) + "\":" + JSONObject.quote(sf3) + ","
                    + "\"" + ress.getString(R.string.a3_f5) + "\":" + JSONObject.quote(sf4) + ","
                    + "\"" + ress.getString(R.string.a3_f6) + "\":" + JSONObject.quote(sf5) + ","
                    + "\"" + ress.getString(R.string.a3_f7) + "\":\"" + sf6 + "\""
                    + "}");

            HttpPole.post(context, url, prm).responseHandler(new HttpPoleHandler() {
                @Override
                public void onPoleSuccess(String result) {
                    Log.d(TAG, "success login sosmed : " + result);
                    try {
                        final JSONObject rootObj = new JSONObject(result);
                        if (rootObj.optInt(ress.getString(R.string.arp_ress)) == 1) {
                            // getJSONObject, unlike the optString calls, throws when lg_nm is
                            // missing. The catch below only prints the stack trace, and the loader
                            // stays visible.
                            JSONObject obj = rootObj.getJSONObject(ress.getString(R.string.lg_nm));
                            userSession.setUsID(obj.optString(ress.getString(R.string.lg_id)));
                            userSession.setUsNM(obj.optString(ress.getString(R.string.lg_nme)));
                            userSession.setUsCN(obj.optString(ress.getString(R.string.lg_cn)));
                            userSession.setUsTN(obj.optString(ress.getString(R.string.lg_tn)));
                            userSession.setUsNFR(obj.optString(ress.getString(R.string.lg_nfr)));
                            userSession.setUsNFL(obj.optString(ress.getString(R.string.lg_nfl)));
                            userSession.setUsPC(obj.optString(ress.getString(R.string.lg_pc)));
                            userSession.setUsGD(obj.optString(ress.getString(R.string.lg_gd2)));
                            userSession.setUsNFS(obj.optString(ress.getString(R.string.lg_nfs)));
                            userSession.setUsLV(obj.optString(ress.getString(R.string.lg_lv)));
                            userSession.setUsLK(obj.optString(ress.getString(R.string.lg_lk)));
                            userSession.setUsBcST(obj.optString(ress.getString(R.string.lg_bc_st)));
                            userSession.setUsRefID(obj.optString(ress.getString(R.string.lg_ref)));
                            // Sets the session status to "i" after the profile fields have been
                            // stored.
                            userSession.setUsST("i");

                            Log.d(TAG, "user data : " + userSession.getUsID() + ", \n " + userSession.getUsNM() + ", \n" + userSession.getUsCN() + ", \n" + userSession.getUsTN() + ", \n" + userSession.getUsNFR() + ", \n" + userSession.getUsNFL() + ", \n" + userSession.getUsPC() + ", \n" + userSession.getUsST());

                            Toast.makeText(activity, "Selamat datang " + userSession.getUsNM(), Toast.LENGTH_SHORT).show();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loader.setVisibility(View.GONE);
                                    // RESULT_OK tells the launching screen that the session is now
                                    // filled; the 800 ms delay lets the welcome toast appear
                                    // before the activity closes.
                                    setResult(RESULT_OK);
                                    finish();
                                    overridePendingTransition(0, R.anim.fade_out);
                                }
                            }, 800);
                        } else if (rootObj.optInt(ress.getString(R.string.arp_ress)) == 0) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loader.setVisibility(View.GONE);
                                    // On failure the server's own message from arp_dcn is shown,
                                    // and arp_ec of -2 additionally opens OpenAppRate.
                                    Toast.makeText(activity, rootObj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT).show();
                                    if (rootObj.optInt(ress.getString(R.string.arp_ec)) == -2) {
                                        OpenAppRate.open(activity);
                                    }
                                }
                            }, 2500);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPoleFailed(final String error) {
                    Log.d(TAG, "failed login sosmed : " + error);
                    // The same double delay as in runRegister: the error toast appears about 5 s
                    // after the failure.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loader.setVisibility(View.GONE);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loader.setVisibility(View.GONE);
                                    Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                                }
                            }, 2500);
                        }
                    }, 2500);
                }
            });
        }

        /**
         * Same envelope and mode as runSLg, but the type is fixed to R.string.a3_t4 and the email
         * and password go under the a3_f8 and a3_f9 keys. Its failure path waits a single 2500 ms
         * before the toast.
         */
        public void runELg() {
            loader.setVisibility(View.VISIBLE);
            setPrm("{\"mode\":\"" + ress.getString(R.string.mode_a3) + "\","
                    + "\"" + ress.getString(R.string.conf_sid) + "\":\"" + config.getSd() + "\", "
                    + "\"uid\":\"0\", \"lang\":\"" + config.getLang() + "\", "
                    + "\"" + ress.getString(R.string.a3_f1) + "\":\"" + ress.getString(R.string.a3_t4) + "\","
                    + "\"" + ress.getString(R.string.a3_f8) + "\":" + JSONObject.quote(ef1) + ","
                    + "\"" + ress.getString(R.string.a3_f9) + "\":" + JSONObject.quote(ef2) + ","
                    + "\"" + ress.getString(R.string.a3_f7) + "\":\"" + sf6 + "\""
                    + "}");

            HttpPole.post(context, url, prm).responseHandler(new HttpPoleHandler() {
                @Override
                public void onPoleSuccess(String result) {
                    Log.d(TAG, "success login email : " + result);
                    try {
                        final JSONObject rootObj = new JSONObject(result);
                        // Success handling matches runSLg: userSession is filled from lg_nm, then
                        // the activity finishes with RESULT_OK after 800 ms.
                        if (rootObj.optInt(ress.getString(R.string.arp_ress)) == 1) {
                            JSONObject obj = rootObj.getJSONObject(ress.getString(R.string.lg_nm));
                            userSession.setUsID(obj.optString(ress.getString(R.string.lg_id)));
                            userSession.setUsNM(obj.optString(ress.getString(R.string.lg_nme)));
                            userSession.setUsCN(obj.optString(ress.getString(R.string.lg_cn)));
                            userSession.setUsTN(obj.optString(ress.getString(R.string.lg_tn)));
                            userSession.setUsNFR(obj.optString(ress.getString(R.string.lg_nfr)));
                            userSession.setUsNFL(obj.optString(ress.getString(R.string.lg_nfl)));
                            userSession.setUsPC(obj.optString(ress.getString(R.string.lg_pc)));
                            userSession.setUsGD(obj.optString(ress.getString(R.string.lg_gd2)));
                            userSession.setUsNFS(obj.optString(ress.getString(R.string.lg_nfs)));
                            userSession.setUsLV(obj.optString(ress.getString(R.string.lg_lv)));
                            userSession.setUsLK(obj.optString(ress.getString(R.string.lg_lk)));
                            userSession.setUsBcST(obj.optString(ress.getString(R.string.lg_bc_st)));
                            userSession.setUsRefID(obj.optString(ress.getString(R.string.lg_ref)));
                            userSession.setUsST("i");

                            Log.d(TAG, "user data logE : " + userSession.getUsID() + ", \n " + userSession.getUsNM() + ", \n" + userSession.getUsCN() + ", \n" + userSession.getUsTN() + ", \n" + userSession.getUsNFR() + ", \n" + userSession.getUsNFL() + ", \n" + userSession.getUsPC() + ", \n" + userSession.getUsST());

                            Toast.makeText(activity, "Selamat datang " + userSession.getUsNM(), Toast.LENGTH_SHORT).show();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loader.setVisibility(View.GONE);
                                    setResult(RESULT_OK);
                                    finish();
                                    overridePendingTransition(0, R.anim.fade_out);
                                }
                            }, 800);
                        } else if (rootObj.optInt(ress.getString(R.string.arp_ress)) == 0) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loader.setVisibility(View.GONE);
                                    Toast.makeText(activity, rootObj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT).show();
                                    if (rootObj.optInt(ress.getString(R.string.arp_ec)) == -2) {
                                        OpenAppRate.open(activity);
                                    }
                                }
                            }, 2500);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPoleFailed(final String error) {
                    Log.d(TAG, "failed login email : " + error);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loader.setVisibility(View.GONE);
                            Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                        }
                    }, 2500);
                }
            });
        }

        /**
         * Phone login. sf1 (the number) goes under a3_f10, sf2 (the password) under a3_f9, and sf3
         * under a3_f11 between plain quotes. The detail form sends number and password with an
         * empty sf3; the logPn_btnSmart button sends an empty number and password with the
         * encrypted value.
         */
        public void runPLg() {
            loader.setVisibility(View.VISIBLE);
            setPrm("{\"mode\":\"" + ress.getString(R.string.mode_a3) + "\","
                    + "\"" + ress.getString(R.string.conf_sid) + "\":\"" + config.getSd() + "\", "
                    + "\"uid\":\"0\", \"lang\":\"" + config.getLang() + "\", "
                    + "\"" + ress.getString(R.string.a3_f1) + "\":\"" + type + "\","
                    + "\"" + ress.getString(R.string.a3_f10) + "\":" + JSONObject.quote(sf1) + ","
                    + "\"" + ress.getString(R.string.a3_f11) + "\":\"" + sf3 + "\","
                    + "\"" + ress.getString(R.string.a3_f9) + "\":" + JSONObject.quote(sf2) + ","
                    + "\"" + ress.getString(R.string.a3_f7) + "\":\"" + sf6 + "\""
                    + "}");
            HttpPole.post(context, url, prm).responseHandler(new HttpPoleHandler() {
                @Override
                public void onPoleSuccess(String result) {
                    Log.d(TAG, "success login email : " + result);
                    try {
                        final JSONObject rootObj = new JSONObject(result);
                        // The same response handling as the other logins: flag 1 stores the
                        // profile and finishes with RESULT_OK, flag 0 shows the server text after
                        // 2500 ms.
                        if (rootObj.optInt(ress.getString(R.string.arp_ress)) == 1) {
                            JSONObject obj = rootObj.getJSONObject(ress.getString(R.string.lg_nm));
                            userSession.setUsID(obj.optString(ress.getString(R.string.lg_id)));
                            userSession.setUsNM(obj.optString(ress.getString(R.string.lg_nme)));
                            userSession.setUsCN(obj.optString(ress.getString(R.string.lg_cn)));
                            userSession.setUsTN(obj.optString(ress.getString(R.string.lg_tn)));
                            userSession.setUsNFR(obj.optString(ress.getString(R.string.lg_nfr)));
                            userSession.setUsNFL(obj.optString(ress.getString(R.string.lg_nfl)));
                            userSession.setUsPC(obj.optString(ress.getString(R.string.lg_pc)));
                            userSession.setUsGD(obj.optString(ress.getString(R.string.lg_gd2)));
                            userSession.setUsNFS(obj.optString(ress.getString(R.string.lg_nfs)));
                            userSession.setUsLV(obj.optString(ress.getString(R.string.lg_lv)));
                            userSession.setUsLK(obj.optString(ress.getString(R.string.lg_lk)));
                            userSession.setUsBcST(obj.optString(ress.getString(R.string.lg_bc_st)));
                            userSession.setUsRefID(obj.optString(ress.getString(R.string.lg_ref)));
                            userSession.setUsST("i");

                            Log.d(TAG, "user data logP : " + userSession.getUsID() + ", \n " + userSession.getUsNM() + ", \n" + userSession.getUsCN() + ", \n" + userSession.getUsTN() + ", \n" + userSession.getUsNFR() + ", \n" + userSession.getUsNFL() + ", \n" + userSession.getUsPC() + ", \n" + userSession.getUsST());

                            Toast.makeText(activity, "Selamat datang " + userSession.getUsNM(), Toast.LENGTH_SHORT).show();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loader.setVisibility(View.GONE);
                                    setResult(RESULT_OK);
                                    finish();
                                    overridePendingTransition(0, R.anim.fade_out);
                                }
                            }, 800);
                        } else if (rootObj.optInt(ress.getString(R.string.arp_ress)) == 0) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loader.setVisibility(View.GONE);
                                    Toast.makeText(activity, rootObj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT).show();
                                    if (rootObj.optInt(ress.getString(R.string.arp_ec)) == -2) {
                                        OpenAppRate.open(activity);
                                    }
                                }
                            }, 2500);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPoleFailed(final String error) {
                    Log.d(TAG, "failed login email : " + error);
                    // A single 2500 ms delay before hiding the loader and showing the error, as in
                    // runELg.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loader.setVisibility(View.GONE);
                            Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                        }
                    }, 2500);
                }
            });
        }

        /**
         * Posts mode_a41 with the quoted email. On flag 1 it waits 800 ms, closes the panel with
         * backForgetPw and shows the server message as a long toast; on flag 0 the panel stays
         * open for another try.
         */
        public void runForgetPwEmail() {
            loader.setVisibility(View.VISIBLE);
            setUrl(ress.getString(R.string.bau));
            setPrm("{\"mode\":\"" + ress.getString(R.string.mode_a41) + "\"," +
                    "\"sid\":\"" + config.getSd() + "\"," +
                    "\"lang\":\"" + config.getLang() + "\"," +
                    "\"email\":" + JSONObject.quote(fPwEmail) +
                    "}");

            Log.d(TAG, "runForgetPwEmail: params : " + prm);

            HttpPole.post(context, url, prm).responseHandler(new HttpPoleHandler() {
                @Override
                public void onPoleSuccess(String result) {
                    Log.d(TAG, "success login email : " + result);
                    try {
                        final JSONObject rootObj = new JSONObject(result);
                        if (rootObj.optInt(ress.getString(R.string.arp_ress)) == 1) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loader.setVisibility(View.GONE);
                                    backForgetPw();
                                    Toast.makeText(activity, rootObj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_LONG).show();
                                }
                            }, 800);
                        } else if (rootObj.optInt(ress.getString(R.string.arp_ress)) == 0) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loader.setVisibility(View.GONE);
                                    Toast.makeText(activity, rootObj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT).show();
                                    if (rootObj.optInt(ress.getString(R.string.arp_ec)) == -2) {
                                        OpenAppRate.open(activity);
                                    }
                                }
                            }, 2500);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPoleFailed(final String error) {
                    Log.d(TAG, "failed login email : " + error);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loader.setVisibility(View.GONE);
                            Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                        }
                    }, 2500);
                }
            });
        }

        /**
         * Like runForgetPwEmail, but posts mode_a42 with the prefixed number under msisdn.
         */
        public void runForgetPwNumber() {
            loader.setVisibility(View.VISIBLE);
            setUrl(ress.getString(R.string.bau));
            setPrm("{\"mode\":\"" + ress.getString(R.string.mode_a42) + "\"," +
                    "\"sid\":\"" + config.getSd() + "\"," +
                    "\"msisdn\":" + JSONObject.quote(fPwNumb) + "," +
                    "\"lang\":\"" + config.getLang() + "\"" +
                    "}");

            Log.d(TAG, "runForgetPwEmail: params : " + prm);

            HttpPole.post(context, url, prm).responseHandler(new HttpPoleHandler() {
                @Override
                public void onPoleSuccess(String result) {
                    Log.d(TAG, "success login email : " + result);
                    try {
                        final JSONObject rootObj = new JSONObject(result);
                        // Success closes the forgot-password panel, so the main provider list is
                        // what the user sees when the long toast appears.
                        if (rootObj.optInt(ress.getString(R.string.arp_ress)) == 1) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loader.setVisibility(View.GONE);
                                    backForgetPw();
                                    Toast.makeText(activity, rootObj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_LONG).show();
                                }
                            }, 800);
                        } else if (rootObj.optInt(ress.getString(R.string.arp_ress)) == 0) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loader.setVisibility(View.GONE);
                                    Toast.makeText(activity, rootObj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT).show();
                                    if (rootObj.optInt(ress.getString(R.string.arp_ec)) == -2) {
                                        OpenAppRate.open(activity);
                                    }
                                }
                            }, 2500);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPoleFailed(final String error) {
                    Log.d(TAG, "failed login email : " + error);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loader.setVisibility(View.GONE);
                            Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                        }
                    }, 2500);
                }
            });
        }
    }
    /**
     * Hides the soft keyboard for the focused view's window. It does nothing when no view has
     * focus, since there is then no window token to pass.
     */
    private void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        if (activity.getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }

    }
}
