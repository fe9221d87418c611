/*
 * Shows the signed-in user's profile, keeps it in step with the server, and leads to screens for
 * settings, profile editing, coin purchase, friend list, income and referral code, plus a web page
 * shown in an overlay. onCreate binds the views and configures the WebView. It then either opens
 * the coin shop at once, or sizes the views to the screen width, fills labels from the
 * ClassDictionary and calls initData. initData posts a request, writes the reply into the
 * SiarankuUser session, and initDataCont copies that session into the views whether or not the
 * request succeeded. Each child screen gets the dictionary and a request code; onActivityResult
 * either redraws views from the session or passes a RELOG or LOGOUT result up and closes.
 */
package com.solrerio.siaranku.com.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.solrerio.siaranku.com.R;
import com.solrerio.siaranku.com.caches.SiarankuConfiguration;
import com.solrerio.siaranku.com.caches.SiarankuUser;
import com.solrerio.siaranku.com.interfaces.HttpPoleHandler;
import com.solrerio.siaranku.com.models.ClassDictionary;
import com.solrerio.siaranku.com.models.Dp;
import com.solrerio.siaranku.com.models.FontBank;
import com.solrerio.siaranku.com.models.HttpPole;
import com.solrerio.siaranku.com.models.OpenAppRate;
import com.solrerio.siaranku.com.models.SizeScreen;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so one onClick dispatches by view id for every view
 * registered in onCreate.
 */
public class ProfileS extends AppCompatActivity implements View.OnClickListener {

    /**
     * Resolves to the runtime class's simple name, so a subclass would log under its own name.
     */
    final String TAG = getClass().getSimpleName();
    Activity activity;
    Context context;
    Resources ress;
    SiarankuConfiguration config;
    SiarankuUser userSession;
    ClassDictionary dics;

    /**
     * Each view field is assigned once in onCreate from activity_profile_s and used later without
     * null checks, so every id looked up there must exist in that layout.
     */
    RelativeLayout toolbar,lyoutPro1,lyoutContSett,lyoutContRefId,lyoutContMyInc,lyoutContGathca,gatchaRoot;
    LinearLayout lyoutPro2,lyoutBkoin,lyoutFl,lyoutMyInc,lyoutLink,lyoutHead,lyoutBody,lyoutID,lyoutRefID,lyoutGatcha;
    FrameLayout lyoutSett;
    View border1,border2,border3,border4;
    TextView titleToolbar,tvEdit,tvCoin,tvFans,tvFoll,tvURL,tvBkoin,tvFL,tvMyInc,refIdTv,gatchaTv,tvSetts,tvHUid,
            tvName,tvNCoin,tvNFans,tvNFoll,tvLink,tvNBkoin,tvNFL,tvNMyInc,tvNID,refIdTvText,gatchaTvText;
    ImageView gatchaNext,refIdNext,ivPro,ivLvel,icWarning,btnCloseGatcha;
    ImageButton btnBack;
    LinearLayout btnEditProfile;
    WebView webGatcha;

    /**
     * Holds the request body of the last initData call; it is only written and sent from there.
     */
    String params = "";
    /**
     * Count of pending friend requests, stored as a string taken from the server reply. It starts
     * at "0" and keeps its last value when a request fails or the reply flag is not 1, so the
     * warning icon only comes on from a successful reply with a non-zero count.
     */
    String nFR = "0";

    /**
     * Request codes for startActivityForResult. onActivityResult switches on them, so they must
     * stay distinct.
     */
    final int toSetts = 10, ToDetailPF = 11,ToBuyC = 15, ToFriendL = 16, ToRefID = 17,toMyInc = 18;
    /**
     * Launch option read from the intent; 0 when no extras are given. onCreate compares it with
     * HomeS.BUYKOIN.
     */
    int opt = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_s);

        activity = ProfileS.this;
        // The application context is used for resources, configuration, session, fonts and screen
        // size, while Toast and Glide get the activity itself.
        context = activity.getApplicationContext();
        ress = context.getResources();
        config = new SiarankuConfiguration(context);
        userSession = new SiarankuUser(context);

        // Without extras, opt stays 0, so the full screen setup below runs. Without a dictionary,
        // one in the configured language is loaded.
        if (getIntent().getExtras() != null){
            // The dictionary arrives serialized under the pass_dcs key. Every goTo method forwards
            // it under the same key, so child screens share this language table.
            dics = (ClassDictionary) getIntent().getSerializableExtra(ress.getString(R.string.pass_dcs));
            opt= getIntent().getIntExtra(ress.getString(R.string.pass_opt),0);
        }
        if (dics == null){
            dics = new ClassDictionary(context, config.getLang());
            dics.loadLang();
        }

        lyoutSett = (FrameLayout) findViewById(R.id.proS_lyout_sett);
        toolbar = (RelativeLayout) findViewById(R.id.proS_toolbar);
        lyoutPro1 = (RelativeLayout) findViewById(R.id.proS_lyout_pro1);
        lyoutContSett = (RelativeLayout) findViewById(R.id.proS_lyout_cont_sett);
        lyoutContMyInc = (RelativeLayout) findViewById(R.id.proS_lyout_contMyInc);
        lyoutPro2 = (LinearLayout) findViewById(R.id.proS_lyout_pro2);
        lyoutBkoin = (LinearLayout) findViewById(R.id.proS_lyout_bKoin);
        lyoutFl = (LinearLayout) findViewById(R.id.proS_lyout_fList);
        lyoutMyInc = (LinearLayout) findViewById(R.id.proS_lyout_myIcm);
        lyoutLink = (LinearLayout) findViewById(R.id.proS_lyout_link);
        lyoutHead = (LinearLayout) findViewById(R.id.pros_lyout_head);
        lyoutBody = (LinearLayout) findViewById(R.id.proS_lyout_body);
        lyoutID = (LinearLayout) findViewById(R.id.proS_lyout_uID);
        btnEditProfile = (LinearLayout) findViewById(R.id.proS_btnEdit);

        border1 = findViewById(R.id.proS_border_1);
        border2 = findViewById(R.id.proS_border_2);
        border3 = findViewById(R.id.proS_border_3);
        border4 = findViewById(R.id.proS_border_4);

        titleToolbar = (TextView) findViewById(R.id.proS_tv_header);
        tvEdit = (TextView) findViewById(R.id.proS_tv_hEdit);
        tvCoin = (TextView) findViewById(R.id.proS_tv_hCoin);
        tvFans = (TextView) findViewById(R.id.proS_tv_hFans);
        tvFoll = (TextView) findViewById(R.id.proS_tv_hFoll);
        tvURL = (TextView) findViewById(R.id.proS_tv_hLink);
        tvBkoin = (TextView) findViewById(R.id.proS_tv_hBkoin);
        tvFL = (TextView) findViewById(R.id.proS_tv_hFL);
        tvMyInc = (TextView) findViewById(R.id.proS_tv_hMyinc);
        tvSetts = (TextView) findViewById(R.id.proS_tv_hSett);
        tvHUid = (TextView) findViewById(R.id.proS_tv_huID);
        tvName = (TextView) findViewById(R.id.proS_tv_name);
        tvNCoin = (TextView) findViewById(R.id.proS_tv_coins);
        tvNFans = (TextView) findViewById(R.id.proS_tv_fans);
        tvNFoll = (TextView) findViewById(R.id.proS_tv_foll);
        tvLink = (TextView) findViewById(R.id.proS_tv_link);
        tvNBkoin = (TextView) findViewById(R.id.proS_tv_bKoin);
        tvNID = (TextView) findViewById(R.id.proS_tv_uID);
        tvNFL = (TextView) findViewById(R.id.proS_tv_FL);
        tvNMyInc = (TextView) findViewById(R.id.proS_tv_myInc);

        ivPro = (ImageView) findViewById(R.id.proS_img_user);
        ivLvel = (ImageView) findViewById(R.id.proS_img_lvel);
        icWarning = (ImageView) findViewById(R.id.proS_img_nFR);
        btnBack = (ImageButton) findViewById(R.id.proS_btn_bck);

        lyoutRefID = (LinearLayout) findViewById(R.id.proS_lyout_refId);
        lyoutContRefId = (RelativeLayout) findViewById(R.id.proS_lyout_contRefId);
        refIdTv = (TextView) findViewById(R.id.proS_tv_hRefId);
        refIdTvText = (TextView) findViewById(R.id.proS_tv_refID);
        refIdNext = (ImageView) findViewById(R.id.proS_img_refId_next);

        lyoutRefID.setOnClickListener(this);

        lyoutGatcha = (LinearLayout) findViewById(R.id.proS_lyout_gatcha);
        gatchaRoot = (RelativeLayout) findViewById(R.id.gatcha_root);
        lyoutContGathca = (RelativeLayout) findViewById(R.id.proS_lyout_relGatcha);
        gatchaTv = (TextView) findViewById(R.id.proS_tv_hGatcha);
        gatchaTvText = (TextView) findViewById(R.id.proS_tv_gatcha);
        gatchaNext = (ImageView) findViewById(R.id.proS_img_gatcha_next);
        btnCloseGatcha = (ImageView) findViewById(R.id.btn_close_gatcha);
        webGatcha = (WebView) findViewById(R.id.web_gatcha);

        lyoutGatcha.setOnClickListener(this);
        btnCloseGatcha.setOnClickListener(this);

        // JavaScript and DOM storage are switched on for the overlay page. LOAD_CACHE_ELSE_NETWORK
        // serves cached resources even when they are stale and uses the network only when nothing
        // is cached.
        WebSettings defaultSett = webGatcha.getSettings();
        defaultSett.setJavaScriptEnabled(true);
        webGatcha.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webGatcha.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webGatcha.getSettings().setAppCacheEnabled(true);
        webGatcha.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        defaultSett.setDomStorageEnabled(true);
        defaultSett.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        defaultSett.setUseWideViewPort(true);
        defaultSett.setEnableSmoothTransition(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to another app.
        webGatcha.setWebViewClient(new WebViewClient());

        // The views in this group get the fnt_rbt_b typeface and the next group gets fnt_rbt_r;
        // FontBank.getRbt is called once per view.
        titleToolbar.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_b)));
        tvName.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_b)));
        tvNCoin.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_b)));
        tvNFans.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_b)));
        tvNFoll.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_b)));
        tvNBkoin.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_b)));
        tvNFL.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_b)));
        tvNMyInc.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_b)));
        refIdTvText.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_b)));
        gatchaTvText.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_b)));

        tvEdit.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_r)));
        tvCoin.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_r)));
        tvFans.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_r)));
        tvFoll.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_r)));
        tvURL.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_r)));
        tvLink.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_r)));
        tvBkoin.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_r)));
        tvFL.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_r)));
        tvSetts.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_r)));
        tvHUid.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_r)));
        refIdTv.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_r)));
        tvNID.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_r)));
        gatchaTv.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_r)));

        // Listeners are attached before the BUYKOIN check, so they are in place on both start
        // paths.
        btnBack.setOnClickListener(this);
        btnEditProfile.setOnClickListener(this);
        lyoutContSett.setOnClickListener(this);
        lyoutBkoin.setOnClickListener(this);
        lyoutFl.setOnClickListener(this);
        lyoutMyInc.setOnClickListener(this);
        // opt 101 opens the coin shop straight away
        if (opt == HomeS.BUYKOIN){
            // On this path setViewSize, setTextFromDics and initData are skipped. When the coin
            // screen returns without RELOG, the ToBuyC case fills the values through initDataCont
            // with a count of "0".
            goToBuyC();
        }else {
            // Sizes first, then labels, then the network request; the request's callback fills in
            // the values.
            setViewSize();
            setTextFromDics();
            initData();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }
    @Override
    protected void onRestart()
    {
        super.onRestart();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /**
     * Set after super.onDestroy(). loadImgUsr and initDataCont check it so that a late callback
     * starts no Glide load on a destroyed activity.
     */
    private boolean isDestroy = false;

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        isDestroy = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every case handles a RELOG result from the child the same way: pass it up to this
        // screen's caller and close with a fade. Any other result redraws views from the
        // SiarankuUser session, not from the returned intent, except in the friend-list case.
        switch (requestCode) {
            case toSetts:
                // Only the settings screen may also return LOGOUT, which is passed up the same
                // way. Any other settings result changes nothing here.
                if (resultCode == HomeS.LOGOUT){
                    setResult(HomeS.LOGOUT);
                    finish();
                    overridePendingTransition(0,R.anim.fade_out);
                }else if (resultCode == HomeS.RELOG){
                    setResult(HomeS.RELOG);
                    finish();
                    overridePendingTransition(0,R.anim.fade_out);
                }
                break;
            case ToDetailPF:
                if (resultCode == HomeS.RELOG) {
                    setResult(HomeS.RELOG);
                    finish();
                    overridePendingTransition(0,R.anim.fade_out);
                }else {
                    Log.d(TAG, "onActivityResult: from detail PF");
                    // The picture URL is the configured base joined with the stored picture name,
                    // the same form initDataCont uses.
                    Log.d(TAG, "onActivityResult: pic path : "+config.getImgUsUrl()+userSession.getUsPC());
                    tvName.setText(userSession.getUsNM());
                    // The coin count appears in two views, tvNCoin and tvNBkoin, so every refresh
                    // writes both from getUsCN.
                    tvNCoin.setText(userSession.getUsCN());
                    tvNBkoin.setText(userSession.getUsCN());
                    loadImgUsr(config.getImgUsUrl()+userSession.getUsPC(),ivPro);
                }
                break;
            case ToBuyC:
                if (resultCode == HomeS.RELOG) {
                    setResult(HomeS.RELOG);
                    finish();
                    overridePendingTransition(0,R.anim.fade_out);
                }else {
                    tvNCoin.setText(userSession.getUsCN());
                    tvNBkoin.setText(userSession.getUsCN());
                    // Passing "0" refreshes every value view but cannot turn the friend-request
                    // warning on.
                    initDataCont("0");
                }
                break;
            case ToFriendL:
                if (resultCode == HomeS.RELOG) {
                    setResult(HomeS.RELOG);
                    finish();
                    overridePendingTransition(0,R.anim.fade_out);
                }else {
                    // This case reads the returned intent, which must carry the lg_n_f_req extra.
                    // Any value other than "0" shows the warning icon, and "0" hides it.
                    if (!data.getStringExtra(ress.getString(R.string.lg_n_f_req)).equals("0")){
                        icWarning.setVisibility(View.VISIBLE);
                    }else {
                        icWarning.setVisibility(View.GONE);
                    }
                    tvNFL.setText(userSession.getUsNFR());
                    tvNCoin.setText(userSession.getUsCN());
                    tvNBkoin.setText(userSession.getUsCN());
                }
                break;
            case ToRefID:
                if (resultCode == HomeS.RELOG) {
                    setResult(HomeS.RELOG);
                    finish();
                    overridePendingTransition(0,R.anim.fade_out);
                }else {
                    // Only the referral code is redrawn after the referral screen.
                    refIdTvText.setText(userSession.getUsRefID());
                }
                break;
            case toMyInc:
                if (resultCode == HomeS.RELOG) {
                    setResult(HomeS.RELOG);
                    finish();
                    overridePendingTransition(0,R.anim.fade_out);
                }else {
                    // Coins and the getUsGD value shown in tvNMyInc are both redrawn after the
                    // income screen.
                    tvNCoin.setText(userSession.getUsCN());
                    tvNBkoin.setText(userSession.getUsCN());
                    tvNMyInc.setText(userSession.getUsGD());
                }
                break;
        }

    }

    @Override
    public void onClick(View v)
    {
        // Only views given this listener in onCreate reach here; an id not listed matches no case
        // and nothing happens.
        switch (v.getId()){
            case R.id.proS_btn_bck:
                back();
                break;
            case R.id.proS_btnEdit:
                goToEdit();
                break;
            case R.id.proS_lyout_bKoin:
                goToBuyC();
                break;
            case R.id.proS_lyout_fList:
                goToFriendL();
                break;
            case R.id.proS_lyout_myIcm:
                goToRedeem();
                break;
            case R.id.proS_lyout_refId:
                goToRefId();
                break;
            case R.id.proS_lyout_gatcha:
                // The overlay URL is read from the session at tap time, not when the screen
                // starts.
                openGatcha(userSession.getUsGacha());
                break;
            case R.id.proS_lyout_cont_sett:
                goToSetts();
                break;
            case R.id.btn_close_gatcha:
                closeGatcha();
                break;
        }

    }

    @Override
    public void onBackPressed()
    {
        // Back leaves the screen through back() even while the web overlay is visible; only its
        // close button hides the overlay.
        back();
    }

    void setViewSize()
    {
        // Every size is a share of the screen width p.x, computed in integer arithmetic.
        // Multiplying before dividing keeps small shares from truncating to zero. On a 1080 px
        // wide screen: toolbar 1080*12/100 = 129, side margins 1080*5/100 = 54, avatar 1080*13/100
        // = 140.
        android.graphics.Point p = SizeScreen.get(context);
        // Each cast must match the type of that view's parent in the layout, or a
        // ClassCastException is thrown. The params objects are changed in place during onCreate,
        // before the first layout pass reads them.
        LinearLayout.LayoutParams paramsToolbar = (LinearLayout.LayoutParams) toolbar.getLayoutParams();
        paramsToolbar.height = (p.x * 12/100);

        LinearLayout.LayoutParams paramsHead = (LinearLayout.LayoutParams) lyoutHead.getLayoutParams();
        paramsHead.bottomMargin = (p.x * 2/100);

        LinearLayout.LayoutParams paramsPro1 = (LinearLayout.LayoutParams) lyoutPro1.getLayoutParams();
        paramsPro1.leftMargin = paramsPro1.rightMargin = (p.x * 5/100);

        RelativeLayout.LayoutParams paramsIvUser = (RelativeLayout.LayoutParams) ivPro.getLayoutParams();
        paramsIvUser.width = paramsIvUser.height = (p.x * 13/100);

        RelativeLayout.LayoutParams paramsTvNm = (RelativeLayout.LayoutParams) tvName.getLayoutParams();
        // The name row and the level badge are each 48 percent of the avatar side, so a 140 px
        // avatar gives both a height of 140*48/100 = 67 px.
        paramsTvNm.height = (paramsIvUser.height * 48/100);
        // The value Dp.get returns for the row height is divided by 1.5 and passed to setTextSize,
        // which reads a float in scaled pixel units.
        tvName.setTextSize((float) (Dp.get(context,paramsTvNm.height)/1.5));

        RelativeLayout.LayoutParams paramsIvLv = (RelativeLayout.LayoutParams) ivLvel.getLayoutParams();
        paramsIvLv.height = (paramsIvUser.height * 48/100);

        LinearLayout.LayoutParams paramsBorder1 = (LinearLayout.LayoutParams) border1.getLayoutParams();
        // Border lines are inset 8 percent per side (86 px at 1080), a little more than the 5
        // percent used for the content rows.
        paramsBorder1.leftMargin = paramsBorder1.rightMargin = (p.x * 8/100);

        LinearLayout.LayoutParams paramsPro2 = (LinearLayout.LayoutParams) lyoutPro2.getLayoutParams();
        paramsPro2.leftMargin = paramsPro2.rightMargin = (p.x * 5/100);

        // The vertical padding uses 2/120 of the width, not 2/100: 1080*2/120 = 18 px above and
        // below.
        lyoutPro2.setPadding(0,(p.x * 2/120),0,(p.x * 2/120));

        LinearLayout.LayoutParams paramsBody = (LinearLayout.LayoutParams) lyoutBody.getLayoutParams();
        paramsBody.bottomMargin = (p.x * 2/100);

        LinearLayout.LayoutParams paramsSiaranUrl = (LinearLayout.LayoutParams) lyoutLink.getLayoutParams();
        paramsSiaranUrl.leftMargin = paramsSiaranUrl.rightMargin = (p.x * 5/100);

        LinearLayout.LayoutParams paramsSiaranUID = (LinearLayout.LayoutParams) lyoutID.getLayoutParams();
        paramsSiaranUID.leftMargin = paramsSiaranUID.rightMargin = (p.x * 5/100);

        LinearLayout.LayoutParams paramsBorder2 = (LinearLayout.LayoutParams) border2.getLayoutParams();
        paramsBorder2.leftMargin = paramsBorder2.rightMargin = (p.x * 8/100);

        LinearLayout.LayoutParams paramsBuyKoin = (LinearLayout.LayoutParams) lyoutBkoin.getLayoutParams();
        paramsBuyKoin.leftMargin = paramsBuyKoin.rightMargin = (p.x * 5/100);

        LinearLayout.LayoutParams paramsBorder3 = (LinearLayout.LayoutParams) border3.getLayoutParams();
        paramsBorder3.leftMargin = paramsBorder3.rightMargin = (p.x * 8/100);

        LinearLayout.LayoutParams paramsBorder4 = (LinearLayout.LayoutParams) border4.getLayoutParams();
        paramsBorder4.leftMargin = paramsBorder4.rightMargin = (p.x * 8/100);

        LinearLayout.LayoutParams paramsFL = (LinearLayout.LayoutParams) lyoutFl.getLayoutParams();
        paramsFL.leftMargin = paramsFL.rightMargin = (p.x * 5/100);

        LinearLayout.LayoutParams paramsMyInc = (LinearLayout.LayoutParams) lyoutMyInc.getLayoutParams();
        paramsMyInc.bottomMargin = (p.x * 2/100);

        LinearLayout.LayoutParams paramsContMyInc = (LinearLayout.LayoutParams) lyoutContMyInc.getLayoutParams();
        paramsContMyInc.leftMargin =  paramsContMyInc.rightMargin = (p.x * 5/100);

        LinearLayout.LayoutParams paramsRef = (LinearLayout.LayoutParams) lyoutRefID.getLayoutParams();
        paramsRef.bottomMargin = (p.x * 2/100);

        LinearLayout.LayoutParams paramsRefId = (LinearLayout.LayoutParams) lyoutContRefId.getLayoutParams();
        paramsRefId.leftMargin = paramsRefId.rightMargin = (p.x * 5/100);

        LinearLayout.LayoutParams paramsGatcha = (LinearLayout.LayoutParams) lyoutGatcha.getLayoutParams();
        paramsGatcha.bottomMargin = (p.x * 2/100);

        LinearLayout.LayoutParams paramsContGatcha = (LinearLayout.LayoutParams) lyoutContGathca.getLayoutParams();
        paramsContGatcha.leftMargin = paramsContGatcha.rightMargin = (p.x * 5/100);

        // lyoutContSett sits in a FrameLayout, so its params are FrameLayout.LayoutParams rather
        // than the LinearLayout kind used above.
        FrameLayout.LayoutParams paramsContSett = (FrameLayout.LayoutParams) lyoutContSett.getLayoutParams();
        paramsContSett.leftMargin = paramsContSett.rightMargin = (p.x * 5/100);

    }
    void setTextFromDics()
    {
        // Labels follow the dictionary's language. gatchaTv and the value views are not set here.
        titleToolbar.setText(dics.getProfile());
        tvEdit.setText(dics.getEdit());
        tvCoin.setText(dics.getCoin());
        tvFans.setText(dics.getFans());
        tvHUid.setText(dics.getSiaranID());
        tvFoll.setText(dics.getFollowing());
        tvURL.setText(dics.getSiaranUrl());
        tvBkoin.setText(dics.getBuyCoin());
        tvFL.setText(dics.getFriendList());
        tvMyInc.setText(dics.getMyIncome());
        refIdTv.setText(dics.getBonusCoinPromo());
        tvSetts.setText(dics.getSettings());

    }

    void initData(){

        // Logs the two image URLs, built the same way initDataCont builds them.
        Log.d(TAG, "initData: imgProlink : "+config.getImgUsUrl()+userSession.getUsPC());
        Log.d(TAG, "initData: imgLvlLink : "+config.getImgLUrl()+userSession.getUsLV());


        // The JSON body is five string fields built by concatenation: mode from a resource, sid
        // and lang from the configuration, uid and token from the session.
        params = "{"
                +"\""+"mode"+"\":"      +"\""+ress.getString(R.string.mode_a33)+"\","
                +"\""+"sid"+"\":"       +"\""+config.getSd()        +"\","
                +"\""+"uid"+"\":"       +"\""+userSession.getUsID() +"\","
                +"\""+"token"+"\":"     +"\""+userSession.getUsTN() +"\","
                +"\""+"lang"+"\":"      +"\""+config.getLang()      +"\""
                +"}";
        // The body is posted to the URL held in R.string.bau. onPoleSuccess parses the reply;
        // onPoleFailed goes straight to showing cached values.
        HttpPole.post(context,ress.getString(R.string.bau),params)
                .responseHandler(new HttpPoleHandler() {
                    @Override
                    public void onPoleSuccess(String result) {
                        Log.d(TAG, "onPoleSuccess: init data : "+result);
                        try {
                            JSONObject obj = new JSONObject(result);
                            // A reply flag of 1 overwrites the session's name, coins, level and
                            // three counts, so initDataCont shows fresh values. The friend-request
                            // count goes into the nFR field, not the session.
                            if (obj.optInt(ress.getString(R.string.arp_ress)) == 1){

                                userSession.setUsNM(obj.optString(ress.getString(R.string.lg_nme)));
                                userSession.setUsCN(obj.optString(ress.getString(R.string.lg_cn)));
                                userSession.setUsLV(obj.optString(ress.getString(R.string.lg_lv)));
                                userSession.setUsNFR(obj.optString(ress.getString(R.string.lg_nfr)));
                                userSession.setUsNFS(obj.optString(ress.getString(R.string.lg_nfs)));
                                userSession.setUsNFL(obj.optString(ress.getString(R.string.lg_nfl)));
                                nFR = obj.optString(ress.getString(R.string.lg_n_f_req));

                            }else if (obj.optInt(ress.getString(R.string.arp_ress)) == 0){

                                if (obj.optInt(ress.getString(R.string.arp_ec))==-1){
                                    Toast.makeText(activity,obj.optString(ress.getString(R.string.arp_dcn)),Toast.LENGTH_SHORT).show();
                                    if (obj.optInt(ress.getString(R.string.arp_ec)) == -1){

                                        setResult(HomeS.RELOG);
                                        activity.finish();
                                        overridePendingTransition(0,R.anim.fade_out);
                                    }else if (obj.optInt(ress.getString(R.string.arp_ec)) == -2){
                                        OpenAppRate.open(activity);
                                    }
                                }else if (obj.optInt(ress.getString(R.string.arp_ec)) == -2){
                                    OpenAppRate.open(activity);
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed reply is only logged; the finally block still fills the
                            // views.
                            e.printStackTrace();
                        }finally {
                            // The finally block runs initDataCont after every reply, parsable or
                            // not, including the -1 case where finish() has already been called,
                            // so the views show whatever the session holds.
                            initDataCont(nFR);
                        }

                    }

                    @Override
                    public void onPoleFailed(String error) {

                        // On a network failure the screen still fills from the cached session and
                        // the last nFR value.
                        initDataCont(nFR);

                    }
                });
    }

    /**
     * The parameter shadows the nFR field; callers pass either that field or "0". The warning icon
     * is only switched on here, never hidden; the friend-list result is where it gets hidden.
     */
    private void initDataCont(String nFR){

        loadImgUsr(config.getImgUsUrl()+userSession.getUsPC(),ivPro);

        // Same guard as loadImgUsr. The level badge URL is the configured base plus the level
        // value, loaded with no placeholder and no rounding.
        if (!isDestroy) {
            Glide.with(activity)
                    .load(config.getImgLUrl()+userSession.getUsLV())
                    .asBitmap()
                    .into(ivLvel);
        }

        if (!nFR.equals("0")){
            icWarning.setVisibility(View.VISIBLE);
        }

        // Every value view is written from the session. Link, income, ID and referral code are not
        // in the initData reply, so they show whatever the session already held.
        tvNCoin.setText(userSession.getUsCN());
        tvName.setText(userSession.getUsNM());
        tvNFans.setText(userSession.getUsNFS());
        tvNFoll.setText(userSession.getUsNFL());
        tvNBkoin.setText(userSession.getUsCN());
        tvNFL.setText(userSession.getUsNFR());
        tvLink.setText(userSession.getUsLK());
        tvNMyInc.setText(userSession.getUsGD());
        tvNID.setText(userSession.getUsID());
        refIdTvText.setText(userSession.getUsRefID());

    }

    /**
     * Loads url into iv as a bitmap and shows img_profile_default until it arrives.
     */
    private void loadImgUsr(String url,final ImageView iv){
        if (!isDestroy) {
            Glide.with(activity)
                    .load(url)
                    .asBitmap()
                    .placeholder(R.drawable.img_profile_default)
                    .into(new BitmapImageViewTarget(iv){
                        @Override
                        protected void setResource(Bitmap resource) {
                            // super first sets the square bitmap; the next lines replace it with a
                            // circular drawable over the same bitmap, so the view ends up showing
                            // the round version.
                            super.setResource(resource);
                            RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(ress, resource);
                            circularBitmapDrawable.setCircular(true);
                            iv.setImageDrawable(circularBitmapDrawable);
                        }

                    });
        }
    }

    /**
     * Each goTo method forwards the dictionary, starts the child with the request code
     * onActivityResult matches, and then applies a fade.
     */
    private void goToSetts()
    {
        Intent setts = new Intent(activity, SettingS.class);
        setts.putExtra(ress.getString(R.string.pass_dcs),dics);
        startActivityForResult(setts,toSetts);
        overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
    }

    private void goToEdit()
    {
        Intent detPF = new Intent(activity, DetailProfileS.class);
        detPF.putExtra(ress.getString(R.string.pass_dcs),dics);
        startActivityForResult(detPF,ToDetailPF);
        overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
    }

    /**
     * Also called straight from onCreate when the screen is launched with the BUYKOIN option.
     */
    private void goToBuyC()
    {
        Intent buyC = new Intent(activity, BuyCoinS.class);
        buyC.putExtra(ress.getString(R.string.pass_dcs),dics);
        startActivityForResult(buyC,ToBuyC);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void goToFriendL()
    {
        Intent friendL = new Intent(activity,FriendListS.class);
        friendL.putExtra(ress.getString(R.string.pass_dcs),dics);
        startActivityForResult(friendL,ToFriendL);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void goToRedeem()
    {
        Intent myInc = new Intent(activity,RedeemCoinS.class);
        myInc.putExtra(ress.getString(R.string.pass_dcs),dics);
        startActivityForResult(myInc,toMyInc);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void goToRefId()
    {
        Intent ref = new Intent(activity,ReferenceS.class);
        ref.putExtra(ress.getString(R.string.pass_dcs),dics);
        startActivityForResult(ref,ToRefID);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Loads the page first, then reveals the overlay that holds the WebView.
     */
    private void openGatcha(String url){

        webGatcha.loadUrl(url);
        gatchaRoot.setVisibility(View.VISIBLE);

    }
    /**
     * Hides the overlay, then calls loadUrl again. A later openGatcha loads the session URL
     * afresh.
     */
    private void closeGatcha(){

        gatchaRoot.setVisibility(View.GONE);
        webGatcha.loadUrl("");

    }

    private void back()
    {
        // RESULT_CANCELED tells the caller nothing was passed up. The exit uses only a fade-out,
        // with no enter animation, like the other finish paths in this class.
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(0,R.anim.fade_out);
    }
}
