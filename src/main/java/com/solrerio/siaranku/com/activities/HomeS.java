/*
 * Runs the home screen. onCreate sizes views as fractions of the screen width, then loadData posts
 * the session and the device id (passed through Encrypt.encrypt) to the server and fills the
 * broadcast list, promo strip and rotating banner from the reply. Footer buttons open login or
 * profile, search, a top-rank panel fed by a second request, and the broadcast screen after a
 * one-by-one permission chain. Tapping a list entry fetches room data and starts the stream
 * screen, and onActivityResult handles what child screens return. Every request rebuilds the
 * shared params field and shows the loader overlay, which runnables posted on one Handler hide
 * again.
 */
package com.solrerio.siaranku.com.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.koushikdutta.ion.Ion;
import com.solrerio.siaranku.com.R;
import com.solrerio.siaranku.com.adapters.BcAdapter;
import com.solrerio.siaranku.com.adapters.TopRAdapter;
import com.solrerio.siaranku.com.caches.SiarankuConfiguration;
import com.solrerio.siaranku.com.caches.SiarankuUser;
import com.solrerio.siaranku.com.interfaces.HttpPoleHandler;
import com.solrerio.siaranku.com.models.ClassBanner;
import com.solrerio.siaranku.com.models.ClassBc;
import com.solrerio.siaranku.com.models.ClassDictionary;
import com.solrerio.siaranku.com.models.ClassEmo;
import com.solrerio.siaranku.com.models.ClassGift;
import com.solrerio.siaranku.com.models.ClassRoom;
import com.solrerio.siaranku.com.models.ClassRq;
import com.solrerio.siaranku.com.models.ClassSpender;
import com.solrerio.siaranku.com.models.ClassTopR;
import com.solrerio.siaranku.com.models.ClassViewer;
import com.solrerio.siaranku.com.models.ClassVipListener;
import com.solrerio.siaranku.com.models.Encrypt;
import com.solrerio.siaranku.com.models.FixSizerList;
import com.solrerio.siaranku.com.models.FontBank;
import com.solrerio.siaranku.com.models.HttpPole;
import com.solrerio.siaranku.com.models.OpenAppRate;
import com.solrerio.siaranku.com.models.SizeScreen;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as the click, list-item, touch and pull-to-refresh listener, so each
 * callback below switches on the id of the view that fired it.
 */
public class HomeS  extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, View.OnTouchListener, SwipeRefreshLayout.OnRefreshListener {
  final String TAG = getClass().getSimpleName();
  /**
   * Result codes compared against what child screens return in onActivityResult. BUYKOIN is also
   * sent to the profile screen as an option extra, and RELOG and KICKED are passed to logout to
   * choose what it does after the request.
   */
  public static final int LOGOUT = 99;
  public static final int BUYKOIN = 101;
  public static final int RELOG = 102;
  public static final int KICKED = 111;

  // for gesture
  static final int SWIPE_MIN_DISTANCE = 60;
  /**
   * In onFling, a horizontal move longer than 60 pixels with a horizontal speed above 100 pixels
   * per second counts as a banner swipe; anything shorter or slower is ignored.
   */
  static final int SWIPE_THRESHOLD_VELOCITY = 100;


  /**
   * Cached configuration and session objects that supply the sid, token, user id, language and
   * image base URLs put into every request and adapter.
   */
  SiarankuConfiguration config;
  SiarankuUser userSession;
  Activity activity;
  Context context;
  Resources ress;

  /**
   * loader is the full-screen overlay shown while a request runs; errDialogRoot is the in-layout
   * confirmation dialog used by the back button.
   */
  RelativeLayout toolbar, loader, errDialogRoot;
  LinearLayout errDialogMain;
  RelativeLayout.LayoutParams paramsToolbar, paramsBanner,
      paramsFooter1, paramsFooter2;
  /**
   * Built once in setViewSize and reused by initBanner, so every banner image shares one params
   * object and every indicator dot shares the other.
   */
  LinearLayout.LayoutParams paramsIdcItem, paramsBannerItem;
  ImageView logoS, ivLoader, ivErrDialog;
    TextView btnNo, btnYes, tvMsgErrDialog;
  SwipeRefreshLayout swipeRefresh;

  FrameLayout rootBanner;
  LinearLayout contBanner, contIdc;
  RelativeLayout contBnL;
  TextView titleToolbar;
  /**
   * One image view per banner and one indicator dot per banner, created on the first initBanner
   * call and kept for later reloads.
   */
  ImageView[] imgBanners, idcBanners;
  /**
   * nBn is the number of banner views and curBn the index of the visible one. The swipe methods
   * keep curBn within 0 to nBn - 1 by wrapping at both ends.
   */
  int nBn, curBn;
  int bnLoaded;
  ScrollView sv;
  GridView gvBC;
  ListView listBC;
  ImageButton btnPF, btnSH, btnHM,btnRK, btnGL;
  LinearLayout footer1;
  FrameLayout footer2;
  LinearLayout promoLyout;
  Button promoBtn;
  TextView promoTxt;
  ImageView promoImg;


  // top rank
  LinearLayout topRankRoot, topRankHead, topRankMenu;
  TextView hostL, spenderL;
  ListView LvRank;
  TextView menu1, menu2, menu3, menu4;


  // for get display size
  Point p;
  /**
   * Set in setViewSize: the width equals the screen width and the height is 113 percent of it.
   * Both are handed to BcAdapter for its item images.
   */
  int widthIv, heighIv;

  // for get banner
  Handler handler;
  /**
   * bnTimer drives automatic banner rotation. It is cancelled on a fling and in onDestroy, and
   * setTimerSweepBanner replaces it with a new Timer.
   */
  Timer bnTimer, loadBnTimer;
  TimerTask bnTmTask;

  // for gesture
  GestureDetector detector;

  /**
   * Posted with a delay after each request finishes. Besides hiding the loader, it stops the
   * pull-to-refresh spinner, so a refresh started in onRefresh ends here too.
   */
  Runnable dismissLoader = new Runnable() {
    @Override
    public void run() {
      loader.setVisibility(View.GONE);
      if (swipeRefresh != null && swipeRefresh.isRefreshing())
        swipeRefresh.setRefreshing(false);
    }
  };

  //parameter
  String url, params, errCode = "";

  /**
   * Device id read in onCreate, or "0" when the platform returns none. It is sent only after going
   * through Encrypt.encrypt.
   */
  String imei;

  // adapter
  BcAdapter adapterBcO;
  /**
   * True only on the initGridBcs call that created the list adapter. It limits the move of contBnL
   * into the ScrollView to that first call.
   */
  boolean initBc = false;
  /**
   * Eight adapters, one per column for each category. The four menu tabs swap between them without
   * a new request.
   */
  TopRAdapter adapterHs1, adapterHs2, adapterHs3, adapterHs4;
  TopRAdapter adapterSpd1, adapterSpd2, adapterSpd3, adapterSpd4;
  /**
   * Chooses which category the menu tabs switch between: host adapters when true, spender adapters
   * when false.
   */
  boolean isTopHs = true;

  //animation
  Animation animBnRightIn, animBnRightOut, animBnLeftIn, animBnLeftOut;
  boolean isBnVisible;

  /**
   * Model objects that parse parts of server replies and are handed to child screens as intent
   * extras.
   */
  ClassBc bc;
  ClassRoom room;
  ClassBanner bn;
  ClassViewer bot;
  ClassEmo em;
  ClassGift gft;
  ClassRq rq;
  ClassVipListener vpl;
  ClassSpender spd;
  ClassTopR topR;
  ClassDictionary dics;


  // for scroling banner
  ArrayList<ClassBanner> ListBanners;
  /**
   * Request codes for startActivityForResult; onActivityResult switches on them to decide what a
   * returning screen means.
   */
  final int ToPF = 55, ToSH = 56, ToHome = 57, ToRK = 58,
      ToGL = 59, ToLG = 60, ToRM = 61, ToNews = 62;

  /**
   * The order inside matters. Views are looked up before setViewSize edits their layout params,
   * and setViewSize runs before loadData because initBanner needs paramsBannerItem and
   * paramsIdcItem and initGridBcs needs widthIv and heighIv.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_home_s);

    isStart = true;
    activity = HomeS.this;
    context = getApplicationContext();
    ress = getResources();

    bc = new ClassBc(context);
    bn = new ClassBanner(context);
    room = new ClassRoom(context);
    bot = new ClassViewer(context);
    vpl = new ClassVipListener(context);
    spd = new ClassSpender(context);
    rq = new ClassRq(context);
    topR = new ClassTopR(context);
    config = new SiarankuConfiguration(context);
    userSession = new SiarankuUser(context);
    detector = new GestureDetector(context, new SimpleGestureDetector());
    handler = new Handler();


    //init animation
    animBnRightIn = AnimationUtils.loadAnimation(context, R.anim.right_in);
    animBnRightOut = AnimationUtils.loadAnimation(context, R.anim.right_out);
    animBnLeftIn = AnimationUtils.loadAnimation(context, R.anim.left_in);
    animBnLeftOut = AnimationUtils.loadAnimation(context, R.anim.left_out);


    // Dictionary, gift and emoticon objects from the launching screen, forwarded to every child
    // screen. Without extras they stay null and null is forwarded.
    if (getIntent().getExtras() != null) {
      dics = (ClassDictionary) getIntent().getExtras().getSerializable(ress.getString(R.string.pass_dcs));
      gft = (ClassGift) getIntent().getExtras().getSerializable(ress.getString(R.string.pass_gft));
      em = (ClassEmo) getIntent().getExtras().getSerializable(ress.getString(R.string.pass_em));
    } else
      Log.d(TAG, "extras is null");

    //get imei
    TelephonyManager telponMan= (TelephonyManager)activity.getSystemService(TELEPHONY_SERVICE);
    imei = telponMan.getDeviceId();
    // A null id becomes "0", so the encrypt call and the request JSON always get a value.
    if (imei == null)
      imei = "0";

    // All four listeners clear the animation of the view at curBn when they end. Because a swipe
    // moves curBn before starting the in-animation, that is the newly shown banner by then.
    animBnRightIn.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        imgBanners[curBn].clearAnimation();
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }
    });

    animBnLeftIn.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        imgBanners[curBn].clearAnimation();
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }
    });

    animBnRightOut.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        imgBanners[curBn].clearAnimation();
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }
    });

    animBnLeftOut.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        imgBanners[curBn].clearAnimation();
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }
    });

    // Base address for loadData and initStreamS. The other requests read the same resource again
    // instead of this field.
    url = ress.getString(R.string.bau);

    // init component
    toolbar = (RelativeLayout) findViewById(R.id.homeS_toolbar);
    logoS = (ImageView) findViewById(R.id.homeS_logoS);
    contBnL = (RelativeLayout) findViewById(R.id.homeS_cont_bnList);
    rootBanner = (FrameLayout) findViewById(R.id.homeS_cont_banner);
    contBanner = (LinearLayout) findViewById(R.id.homeS_vp_banner);
    contIdc = (LinearLayout) findViewById(R.id.homeS_idc_banner);
    titleToolbar = (TextView) findViewById(R.id.homeS_tv_header);
    sv = (ScrollView) findViewById(R.id.homeS_scrollV);
    gvBC = (GridView) findViewById(R.id.homeS_gridBcSearch);
    listBC = (ListView) findViewById(R.id.homeS_listBc);

    btnPF = (ImageButton) findViewById(R.id.homeS_btnPF);
    btnSH = (ImageButton) findViewById(R.id.homeS_btnSH);
    btnHM = (ImageButton) findViewById(R.id.homeS_btnHM);
    btnRK = (ImageButton) findViewById(R.id.homeS_btnRK);
    btnGL = (ImageButton) findViewById(R.id.homeS_btnGL);
    footer1 = (LinearLayout) findViewById(R.id.homeS_footer);
    footer2 = (FrameLayout) findViewById(R.id.homeS_footer2);

    topRankRoot = (LinearLayout) findViewById(R.id.topR_root);
    topRankHead = (LinearLayout) findViewById(R.id.topR_head);
    topRankMenu = (LinearLayout) findViewById(R.id.topR_menu);
    hostL = (TextView) findViewById(R.id.topR_host);
    spenderL = (TextView) findViewById(R.id.topR_viewer);
    LvRank = (ListView) findViewById(R.id.topR_lv_rank);
    menu1 = (TextView) findViewById(R.id.topR_menu1);
    menu2 = (TextView) findViewById(R.id.topR_menu2);
    menu3 = (TextView) findViewById(R.id.topR_menu3);
    menu4 = (TextView) findViewById(R.id.topR_menu4);

    // The top-rank root has no case in onClick, but a click listener makes it consume taps, so
    // they don't fall through to the list underneath. The loader and error dialog roots below rely
    // on the same effect.
    topRankRoot.setOnClickListener(this);
    hostL.setOnClickListener(this);
    spenderL.setOnClickListener(this);
    menu1.setOnClickListener(this);
    menu2.setOnClickListener(this);
    menu3.setOnClickListener(this);
    menu4.setOnClickListener(this);

    promoLyout = (LinearLayout) findViewById(R.id.homeS_lyout_promo);
    promoBtn = (Button) findViewById(R.id.homeS_promBtn);
    promoTxt = (TextView) findViewById(R.id.homeS_promTxt);
    promoImg = (ImageView) findViewById(R.id.homeS_promIv);
    promoBtn.setOnClickListener(this);

    // error dialog component
    errDialogRoot = (RelativeLayout) findViewById(R.id.errDialog_root);
    errDialogMain  = (LinearLayout) findViewById(R.id.errDialog_main);
    ivErrDialog = (ImageView) findViewById(R.id.errDialog_iv_logo);
    tvMsgErrDialog = (TextView) findViewById(R.id.errDialog_tv_msg);
    btnYes = (TextView) findViewById(R.id.errDialog_btn_yes);
    btnNo = (TextView) findViewById(R.id.errDialog_btn_no);

    errDialogRoot.setOnClickListener(this);
    btnYes.setOnClickListener(this);
    btnNo.setOnClickListener(this);

    // swipe refresh
    swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.homeS_refresh);
    swipeRefresh.setColorSchemeColors(ContextCompat.getColor(activity, R.color.colorPrimary));
    swipeRefresh.setOnRefreshListener(this);

    // init loader
    loader = (RelativeLayout) findViewById(R.id.loader_root);
    ivLoader = (ImageView) findViewById(R.id.loader_img);
    loader.setOnClickListener(this);

    // Bold face for headings and tab groups, regular face for menu items, dialog text and promo
    // text, both loaded through FontBank.
    titleToolbar.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_b)));
    hostL.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_b)));
    spenderL.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_b)));
    menu1.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
    menu2.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
    menu3.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
    menu4.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
    btnYes.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
    tvMsgErrDialog.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
    promoTxt.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
    btnNo.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
    promoBtn.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));

    btnPF.setOnClickListener(this);
    btnSH.setOnClickListener(this);
    btnHM.setOnClickListener(this);
    btnRK.setOnClickListener(this);
    btnGL.setOnClickListener(this);
    // Banner touches go to onTouch, which feeds them to the gesture detector for taps and flings.
    rootBanner.setOnTouchListener(this);
    loader.setOnClickListener(this);

    ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
    ConfigurationInfo info = am.getDeviceConfigurationInfo();
    // The OpenGL ES version is only logged. A zero reqGlEsVersion is logged as 0x10000 instead.
    int reqGlEsVersion = info.reqGlEsVersion != 0x0000 ? info.reqGlEsVersion : 0x10000;


    Log.e(TAG, "reqGlEsVersion : "+String.valueOf(reqGlEsVersion));
    Log.e(TAG, "getGlEsVersion : "+info.getGlEsVersion());


    // initLoader runs before loadData, so the animated image is already set when loadData shows
    // the loader.
    setViewSize();
    initLoader();
    loadData();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Each case decodes resultCode for one child screen; a combination not listed here is ignored.
    switch (requestCode) {
      case ToPF:
        Log.d(TAG, "onActivityResult: from PF");
        Log.d(TAG, "onActivityResult: from PF,  result code : "+resultCode);

        switch (resultCode) {
          // logout receives LOGOUT, which matches neither RELOG nor KICKED there, so after a
          // successful request it only shows the server's message.
          case LOGOUT:
            logout(LOGOUT);
            break;
          case RELOG:
            // The session is cleared first so that goToLG, which checks the session state, picks
            // its login branch.
            userSession.clear();
            goToLG();
            break;
          default:

            break;
        }
        break;
      case ToLG:
        // Whatever login returns, the home button is shown as selected again.
        setSelectedBtn("HM");
        break;
      case ToSH:
        if (resultCode == RELOG) {
          userSession.clear();
          goToLG();
        }
        break;
      case ToGL:
        switch (resultCode) {
          // Leaving the broadcast screen without a result also goes through goToLG.
          case RESULT_CANCELED:
            goToLG();
            break;
          default:
            break;
        }
        break;
      case ToRM:
        switch (resultCode) {
          // The stream room asked for a coin purchase, which opens the profile screen with the
          // BUYKOIN option.
          case BUYKOIN:
            goToBuyC();
            break;
          case KICKED:
            logout(KICKED);
            break;
          default:
            break;
        }
        break;
    }
  }


  /**
   * Shows the loader and posts one JSON request. The reply's result field chooses the path: 0
   * shows the server message and handles error codes, 1 parses broadcasts, promo and banners, and
   * any other value does nothing beyond the delayed loader dismissal.
   */
  void loadData() {
    loader.setVisibility(View.VISIBLE);

    params = "{\"mode\":\"" + ress.getString(R.string.mode_a2) + "\"," +
        "\"sid\":\"" + config.getSd()+"\"," +
        "\"token\":\"" + userSession.getUsTN() + "\"," +
        "\"imei\":\"" + Encrypt.encrypt(imei,
        ress.getString(R.string.scrKyAes),
        ress.getString(R.string.ivKyAes)) + "\", "+
        "\"uid\":\"" + userSession.getUsID() + "\"}";

    Log.d(TAG, "loadData: mode : "+ress.getString(R.string.mode_a2));

    HttpPole.post(context, url, params).responseHandler(new HttpPoleHandler() {
      @Override
      public void onPoleSuccess(String result) {
        Log.d(TAG, "on get data success : " + result);

        // Posted before parsing, so the loader and refresh spinner go away after 2.5 seconds even
        // if the reply fails to parse.
        handler.postDelayed(dismissLoader, 2500);

        try {
          final JSONObject obj = new JSONObject(result);
          switch (obj.optInt(ress.getString(R.string.arp_ress))) {
            case 0:

              loader.setVisibility(View.GONE);
              Toast.makeText(activity, obj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT).show();


              // Error code -1 clears the session and sends the user to login; -2 opens app rating
              // through OpenAppRate. Other codes only show the toast.
              if (obj.optInt(ress.getString(R.string.arp_ec)) == -1){
                userSession.clear();
                goToLG();
              }else if (obj.optInt(ress.getString(R.string.arp_ec)) == -2)
                OpenAppRate.open(activity);
              break;

            case 1:
              // The gacha address is kept in the session so other screens can read it.
              userSession.setUsGacha(obj.optString("gatcha_url"));
              Log.d(TAG, "onPoleSuccess: gacha_url : "+userSession.getUsGacha());
              bc.parse(obj);
              // The promo object must exist, or getJSONObject throws and the outer catch skips
              // banners and list. An empty promo id hides the strip; otherwise the promo is parsed
              // and the strip is shown.
              if (!obj.getJSONObject(ress.getString(R.string.prom_nme)).optString(ress.getString(R.string.prom_id)).equals("")){
                bc.parsePromo(obj.getJSONObject(ress.getString(R.string.prom_nme)));
                promoLyout.setVisibility(View.VISIBLE);
              }else
                promoLyout.setVisibility(View.GONE);

              // A separate try, so a missing banner array does not stop initPromo and initBanner
              // from running. With an empty array, bn keeps whatever it parsed before, or gets an
              // empty list on the first load.
              try {
                if (obj.getJSONArray(ress.getString(R.string.bn_nm)).length() > 0 || bn.getListBanners() == null)
                  bn.parse(obj.getJSONArray(ress.getString(R.string.bn_nm)));
              } catch (JSONException e) {
                e.printStackTrace();
              }

              Log.d(TAG, "user id: "+ userSession.getUsID());
              Log.d(TAG, "List bcs ol : "+bc.getListBcsO().size());
              Log.d(TAG, "List bcs nx : "+bc.getListBcsN().size());
              Log.d(TAG, "List bcs fv : "+bc.getListBcsFv().size());
              Log.d(TAG, "List bns : "+bn.getListBanners().size());
              Log.d(TAG, "promo id : "+bc.getPromId());
              Log.d(TAG, "promo txt : "+bc.getPromTxt());
              Log.d(TAG, "promo img : "+bc.getPromImg());


              for (int i = 0; i < bn.getListBanners().size(); i++)
                Log.d(TAG, "List bns idx : "+i+" pic : "+bn.getListBanners().get(i).getPc());

              // initBanner ends by calling initGridBcs, so each successful load refreshes promo,
              // banners and broadcast list in that order.
              initPromo();
              initBanner();
              break;

            default:
              break;
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onPoleFailed(String error) {
        // On failure the loader hides after 200 ms and the error text is shown as a toast.
        handler.postDelayed(dismissLoader, 200);
        Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
      }
    });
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
    // Stops the rotation timer so its task no longer posts swipes after the activity is gone. It
    // is null when fewer than two banners came.
    if (bnTimer != null)
      bnTimer.cancel();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      // goToLG opens login when the session isn't signed in and the profile screen when it is.
      case R.id.homeS_btnPF:
        goToLG();
        break;

      case R.id.homeS_btnSH:
        goToSCH();
        break;

      case R.id.homeS_promBtn:
        // The promo id comes from the last parsePromo; the button is visible only after a load
        // that carried one.
        getPromo(bc.getPromId());
        break;

      case R.id.homeS_btnHM:
        setSelectedBtn("HM");
        hideTopRLyt();
        break;
      // The rank button toggles the panel: hidden means fetch and show, visible means hide and
      // reselect home.
      case R.id.homeS_btnRK:
        if (topRankRoot.getVisibility() == View.GONE) {
          setSelectedBtn("RK");
          initTopRank();
        }else {
          setSelectedBtn("HM");
          hideTopRLyt();
        }
        break;

      case R.id.homeS_btnGL:
        // Starts the permission chain at index 0; the broadcast screen opens only if every
        // permission ends up granted.
        rAPM(0);
        break;

      case R.id.errDialog_btn_yes:
        errDialogRoot.setVisibility(View.GONE);
        // Only onBackPressed sets errCode, to "exit", so Yes closes the activity. Any other value
        // just closes the dialog.
        switch (errCode) {
          case "exit":
            exitApp();
            break;
        }
        break;
      case R.id.errDialog_btn_no:
        errDialogRoot.setVisibility(View.GONE);
        break;

      case R.id.topR_host:
        // Colours the host tab, loads the host headers and column-one adapter, then records the
        // category for the menu tabs.
        selectHs();
        initTopHs();
        isTopHs = true;
        break;

      case R.id.topR_viewer:
        selectSpd();
        initTopSpd();
        isTopHs = false;
        break;

      case R.id.topR_menu1:
        // Each menu tab highlights itself and shows that column for the current category. For
        // example, with isTopHs false, menu3 shows adapterSpd3.
        selectTopRMenu(1);
        if (isTopHs)
          LvRank.setAdapter(adapterHs1);
        else
          LvRank.setAdapter(adapterSpd1);
        break;
      case R.id.topR_menu2:
        selectTopRMenu(2);
        if (isTopHs)
          LvRank.setAdapter(adapterHs2);
        else
          LvRank.setAdapter(adapterSpd2);
        break;
      case R.id.topR_menu3:
        selectTopRMenu(3);
        if (isTopHs)
          LvRank.setAdapter(adapterHs3);
        else
          LvRank.setAdapter(adapterSpd3);
        break;
      case R.id.topR_menu4:
        selectTopRMenu(4);
        if (isTopHs)
          LvRank.setAdapter(adapterHs4);
        else
          LvRank.setAdapter(adapterSpd4);
        break;
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Only the broadcast list is wired to this listener in the shown code.
    switch (parent.getId()) {
      case R.id.homeS_listBc:
        ClassBc host = (ClassBc) parent.getAdapter().getItem(position);
        if (host != null) {
          // stream new broadcast
          if (host.getPpv().equals("") || Integer.parseInt(host.getPpv()) <= 0) {
            initStreamS(host.getId(), host.getSrc());
          }
          else
            Toast.makeText(activity, "this host is ppv", Toast.LENGTH_SHORT).show();
        }

        break;
    }
  }

  @Override
  public void onRefresh() {
    loadData();
  }

  /**
   * Both banner containers route touches to the detector, and its result tells the view whether
   * the event was used.
   */
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    boolean asw = false;
    switch (v.getId()) {
      case R.id.homeS_vp_banner:
      case R.id.homeS_cont_banner:
        asw = detector.onTouchEvent(event);
        break;
    }
    return asw;
  }

  @Override
  public void onBackPressed() {
    // The back key asks first: it sets errCode to "exit" and shows the dialog, so only Yes in
    // onClick finishes the activity.
    errCode = "exit";
    tvMsgErrDialog.setText("Anda akan keluar dari siaranku.");
    errDialogRoot.setVisibility(View.VISIBLE);
  }

  /**
   * Turns banner gestures into actions: a confirmed single tap opens the banner's news article,
   * and a fling moves one banner either way.
   */
  class SimpleGestureDetector extends GestureDetector.SimpleOnGestureListener {
    @Override
    public boolean onDown(MotionEvent e) {

      // Returning true for the down event keeps the following events of the gesture coming to this
      // listener; otherwise neither tap nor fling would be detected.
      return true;
    }
    // event when a single tap is confirmed: open the banner's news
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
      // No banner at curBn (none came, or a refresh brought fewer): the tap opens nothing.
      if (curBn >= bn.getListBanners().size())
        return true;
      Log.d(TAG, "onSingleTapConfirmed: cur ban : "+curBn);
      Log.d(TAG, "onSingleTapConfirmed: id : "+ bn.getListBanners().get(curBn).getId());
      Log.d(TAG, "onSingleTapConfirmed: nid : "+bn.getListBanners().get(curBn).getNwId());
      Log.d(TAG, "onSingleTapConfirmed: npic : "+bn.getListBanners().get(curBn).getPc());

      // A news id of "0" links no article, so tapping such a banner does nothing.
      if (!bn.getListBanners().get(curBn).getNwId().equals("0")) {
          Intent news = new Intent(activity, NewsDetailS.class);
          news.putExtra(ress.getString(R.string.pass_dcs), dics);
          news.putExtra(ress.getString(R.string.pass_opt), bn.getListBanners().get(curBn).getNwId());
          startActivityForResult(news, ToNews);
          overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
      }

      return true;
    }
    // detect gesture
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      // Any exception here is logged, and the method falls through to return false.
      try {

        Log.d(TAG, "e1 : "+e1+", e2 : "+e2+", veloX : "+velocityX+", veloY : "+velocityY);

        // Example: a finger moving from x 300 to x 200 at -800 px/s gives a distance of 100 > 60
        // and a speed of 800 > 100, so this right-to-left branch runs and swipeBnToLeft shows the
        // previous index.
        if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
            && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY){
          // swipe right to left

          if (nBn > 1) {
            // The running timer is cancelled before the manual swipe, and resetTimerSweepBanner
            // starts a new one with a 2.2 s first delay, so auto-rotation doesn't fire right after
            // the user's swipe.
            bnTimer.cancel();
            swipeBnToLeft();
            resetTimerSweepBanner();
          }
          return true;

        }else if(e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
            && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY){
          // swipe left to right
          if (nBn > 1) {
            bnTimer.cancel();
            swipeBnToRight();
            resetTimerSweepBanner();
          }
          return true;
        }

      }catch (Exception e){
        Log.d(TAG, "exception in gesture detector : "+e.toString());
      }

      Log.d(TAG, "out from onFling");

      return false;
    }
  }

  /**
   * Opens the broadcast screen only when the session state is "i"; otherwise it shows a toast and
   * opens login. Devices below Android 4.4 (KITKAT) get a toast instead, and in both cases the
   * loader is dismissed after 100 ms.
   */
  private void goToGL() {
    if (!userSession.getUsST().equals("i")) {
      Toast.makeText(activity, "Session has ended. PLease login again.", Toast.LENGTH_SHORT).show();
      Intent LG = new Intent(activity, LoginS.class);
      LG.putExtra(ress.getString(R.string.pass_dcs), dics);
      startActivityForResult(LG, ToLG);
      overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    } else {
      loader.setVisibility(View.VISIBLE);

      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
        handler.postDelayed(dismissLoader, 100);
        Toast.makeText(activity, "Yout device does not support this feature.", Toast.LENGTH_SHORT).show();
      }else {
        Intent GL = new Intent(activity, BroadcastS.class);
        GL.putExtra(ress.getString(R.string.pass_em), em);
        startActivityForResult(GL, ToGL);
        overridePendingTransition(R.anim.fade_in, 0);
        handler.postDelayed(dismissLoader, 100);
      }
    }
  }

  /**
   * Search receives the whole parsed broadcast object along with the dictionary, gift and emoticon
   * extras, and returns under ToSH.
   */
  private void goToSCH() {
      Intent sch = new Intent(activity, HostFindS.class);
      sch.putExtra(ress.getString(R.string.pass_dcs), dics);
      sch.putExtra(ress.getString(R.string.pass_bc), bc);
      sch.putExtra(ress.getString(R.string.pass_gft), gft);
      sch.putExtra(ress.getString(R.string.pass_em), em);
      startActivityForResult(sch, ToSH);
      overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
  }

  /**
   * One entry point for both screens: login when the session state isn't "i", the profile screen
   * when it is. Both results come back through onActivityResult.
   */
  private void goToLG() {
    if (!userSession.getUsST().equals("i")) {
      Intent LG = new Intent(activity, LoginS.class);
      LG.putExtra(ress.getString(R.string.pass_dcs), dics);
      startActivityForResult(LG, ToLG);
      overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    } else {// go to profile

      Intent PF = new Intent(activity, ProfileS.class);
      PF.putExtra(ress.getString(R.string.pass_dcs), dics);
      startActivityForResult(PF, ToPF);
      overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
  }

  /**
   * Opens the profile screen with BUYKOIN as its option extra; its result returns under ToPF like
   * a normal profile visit.
   */
  private void goToBuyC(){
    Intent PF = new Intent(activity, ProfileS.class);
    PF.putExtra(ress.getString(R.string.pass_dcs), dics);
    PF.putExtra(ress.getString(R.string.pass_opt), BUYKOIN);
    startActivityForResult(PF, ToPF);
    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
  }

  private void initLoader() {
    // Ion plays the animated asset in the loader image view, so the overlay animates whenever it
    // is shown.
    Ion.with(activity)
        .load("file:///android_asset/loader.gif")
        .intoImageView(ivLoader);
  }

  /**
   * Uses the promo fields from the last parsePromo. It runs on every successful load, even when
   * the strip is hidden.
   */
  void initPromo() {
    Glide.with(activity).load(bc.getPromImg()).asBitmap().into(promoImg);
    promoTxt.setText(bc.getPromTxt());
    promoBtn.setText(bc.getPromTxtBtm());
  }

  /**
   * The first call builds one image view and one dot per banner and starts rotation. Later calls
   * reuse those views and reload images only when the new banner count equals the number of views
   * already present. It always ends with initGridBcs.
   */
  void initBanner() {
    ListBanners = bn.getListBanners();
    nBn = ListBanners.size();

    if (imgBanners == null) {
      //init array for loop
      imgBanners = new ImageView[nBn];
      idcBanners = new ImageView[nBn];

      //loop for init banner image and indicators
      for (int i = 0; i < nBn; i++) {
        //init image view banners
        imgBanners[i] = new ImageView(context);
        idxListBn = i;
        // The custom target wraps the loaded bitmap in a BitmapDrawable and sets it on the
        // banner's own view after the default handling.
        Glide.with(activity).load(Uri.parse(config.getImgBnUrl() + ListBanners.get(i).getPc())).asBitmap().into
            (new BitmapImageViewTarget(imgBanners[i]) {
              @Override
              protected void setResource(Bitmap resource) {
                super.setResource(resource);

                BitmapDrawable bitmap = new BitmapDrawable(resource);
                getView().setImageDrawable(bitmap);
              }
            });

        imgBanners[i].setAdjustViewBounds(true);
        imgBanners[i].setScaleType(ImageView.ScaleType.FIT_XY);
        // Banners start hidden. Only the view at curBn is visible, which the swipe methods
        // maintain by hiding the old view and showing the new one.
        imgBanners[i].setVisibility(View.GONE);
        contBanner.addView(imgBanners[i], paramsBannerItem);
      }

      //set show banner id 0
      if (nBn > 0)
        imgBanners[0].setVisibility(View.VISIBLE);


      //init override banner indicator
      if (idcBanners.length > 1) {
        // Dots and the rotation timer exist only with two or more banners, so a single banner
        // shows no indicator and never rotates.
        for (int j = 0; j < nBn; j++) {
          idcBanners[j] = new ImageView(context);
          idcBanners[j].setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.idc_nonselected));
          idcBanners[j].setAdjustViewBounds(true);
          idcBanners[j].setScaleType(ImageView.ScaleType.FIT_CENTER);
          // All dots share one params object, so setting the same margins again each pass changes
          // nothing after the first.
          paramsIdcItem.setMargins(4, 1, 4, 1);
          contIdc.addView(idcBanners[j], paramsIdcItem);
        }
        //set the default banner indicator
        idcBanners[0].setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.idc_selected));

        //init timer sweep
        setTimerSweepBanner("init");
      }

      // Matches the view made visible above, so swipes and taps start from banner 0.
      curBn = 0;
    } else {
      //reload images into the existing image views
      int nChild = contBanner.getChildCount();

      // Example: with three views built earlier, a reply with three banners reloads all three
      // images; a reply with four reloads none, and nBn drops back to three below.
      if (nChild == nBn) {
        for (int i = 0; i < nBn; i++) {
          Glide.with(activity).load(Uri.parse(config.getImgBnUrl() + ListBanners.get(i).getPc())).into(imgBanners[i]);
        }
      }
      // The swipes index imgBanners and idcBanners by nBn, so it keeps the count of the old views.
      nBn = imgBanners.length;
    }

    initGridBcs();
  }

  /**
   * Called by fling and by the rotation timer. It animates the current view out, advances curBn
   * with wrap-around (index 2 of 3 goes to 0), shows and animates the new view, then updates the
   * dots.
   */
  private void swipeBnToRight() {
    animBnRightOut.setDuration(700);
    imgBanners[curBn].startAnimation(animBnRightOut);
    imgBanners[curBn].setVisibility(View.GONE);

    if (curBn == nBn - 1)
      curBn = 0;
    else
      curBn++;

    imgBanners[curBn].setVisibility(View.VISIBLE);
    animBnRightIn.setDuration(700);
    imgBanners[curBn].startAnimation(animBnRightIn);

    setSelectedIdc();
  }

  private void swipeBnToLeft() {
    animBnRightOut.setDuration(700);
    imgBanners[curBn].startAnimation(animBnLeftOut);
    imgBanners[curBn].setVisibility(View.GONE);

    // Moves to the previous banner with wrap-around: from 0 it goes to nBn - 1, for example 2 when
    // there are three.
    if (curBn == 0)
      curBn = nBn - 1;
    else
      curBn--;

    imgBanners[curBn].setVisibility(View.VISIBLE);
    animBnRightIn.setDuration(700);
    imgBanners[curBn].startAnimation(animBnLeftIn);

    setSelectedIdc();
  }

  void initGridBcs() {
    // The first call creates the adapter from the current broadcast list; later calls hand the new
    // list to the existing adapter through updateData.
    if (listBC.getAdapter() == null) {
      adapterBcO = new BcAdapter(context, bc.getListBcsO(), widthIv, heighIv, config.getImgBcUrl());
      initBc = true;
    } else {
      initBc = false;
      adapterBcO.updateData(bc.getListBcsO());
    }


    if (listBC.getAdapter() == null) {
      listBC.setAdapter(adapterBcO);
      listBC.setOnItemClickListener(this);
    }

    // Runs after every data change so the list height follows the new item count inside the scroll
    // view.
    FixSizerList.justifyListViewHeightBasedOnChildren(listBC);

    // A ScrollView takes a single direct child, so contBnL is moved into it once, on the call that
    // created the adapter; initBc blocks a second addView.
    if (initBc) {
      FrameLayout.LayoutParams parm = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
      ViewGroup vg = (ViewGroup) contBnL.getParent();
      vg.removeView(contBnL);
      sv.setSmoothScrollingEnabled(true);
      sv.addView(contBnL, parm);
    }
  }

  /**
   * Posts the rank request, parses host and spender sections, and fills the eight adapters.
   * hideTopRLyt clears the list adapter, so each reopening takes the creation branch, which also
   * shows the panel. The update branch runs only while an adapter is still attached.
   */
  private void initTopRank(){

    loader.setVisibility(View.VISIBLE);

    params = "{\"mode\":\""+ress.getString(R.string.mode_a34)+"\"," +
        "\"sid\":\""+config.getSd()+"\"," +
        "\"uid\":\""+userSession.getUsID()+"\"," +
        "\"token\":\""+userSession.getUsTN()+"\"," +
        "\"lang\":\""+config.getLang()+"\"}";

    Log.d(TAG, "initTopRank: mode : "+ress.getString(R.string.mode_a34));

    HttpPole.post(context, ress.getString(R.string.bau), params).responseHandler(new HttpPoleHandler() {
      @Override
      public void onPoleSuccess(String result) {
        Log.d(TAG, "onPoleSuccess: get all rank : "+result);

        try {
          final JSONObject obj = new JSONObject(result);

          switch (obj.optInt(ress.getString(R.string.arp_ress))) {
            case 0:

              loader.setVisibility(View.GONE);
              Toast.makeText(activity, obj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT).show();


              // Same error-code handling as loadData: -1 clears the session and routes to login,
              // -2 opens app rating.
              if (obj.optInt(ress.getString(R.string.arp_ec)) == -1){
                userSession.clear();
                goToLG();
              }else if (obj.optInt(ress.getString(R.string.arp_ec)) == -2)
                OpenAppRate.open(activity);
              break;

            case 1:

              // The same parser is filled twice, once per category, and the tag string tells it
              // which lists the section belongs to.
              topR.parse(obj.getJSONObject(ress.getString(R.string.topr_opt1)), "host");
              topR.parse(obj.getJSONObject(ress.getString(R.string.topr_opt2)), "spender");

              Log.d(TAG, "onPoleSuccess: list host : "+topR.getListMonth1().size());
              Log.d(TAG, "onPoleSuccess: list host : "+topR.getListMonth2().size());
              Log.d(TAG, "onPoleSuccess: list host : "+topR.getListMonth3().size());
              Log.d(TAG, "onPoleSuccess: list host : "+topR.getListMonth4().size());

              Log.d(TAG, "onPoleSuccess: list spender : "+topR.getListSpender1().size());
              Log.d(TAG, "onPoleSuccess: list spender : "+topR.getListSpender2().size());
              Log.d(TAG, "onPoleSuccess: list spender : "+topR.getListSpender3().size());
              Log.d(TAG, "onPoleSuccess: list spender : "+topR.getListSpender4().size());

              if (LvRank.getAdapter() == null) {
                adapterHs1 = new TopRAdapter(activity, topR.getListMonth1(), p);
                adapterHs2 = new TopRAdapter(activity, topR.getListMonth2(), p);
                adapterHs3 = new TopRAdapter(activity, topR.getListMonth3(), p);
                adapterHs4 = new TopRAdapter(activity, topR.getListMonth4(), p);

                adapterSpd1 = new TopRAdapter(activity, topR.getListSpender1(), p);
                adapterSpd2 = new TopRAdapter(activity, topR.getListSpender2(), p);
                adapterSpd3 = new TopRAdapter(activity, topR.getListSpender3(), p);
                adapterSpd4 = new TopRAdapter(activity, topR.getListSpender4(), p);


                // Opens on the host category, column one; onClick's tab handlers switch from
                // there.
                initTopHs();

                showTopRLyt();
              }else{
                adapterHs1.updateData(topR.getListMonth1());
                adapterHs2.updateData(topR.getListMonth2());
                adapterHs3.updateData(topR.getListMonth3());
                adapterHs4.updateData(topR.getListMonth4());

                adapterSpd1.updateData(topR.getListSpender1());
                adapterSpd2.updateData(topR.getListSpender2());
                adapterSpd3.updateData(topR.getListSpender3());
                adapterSpd4.updateData(topR.getListSpender4());
              }

              // The loader stays 800 ms after a successful parse, which covers the panel's
              // slide-in.
              handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                  loader.setVisibility(View.GONE);
                }
              }, 800);

              break;
            default:

              break;
          }
        } catch (JSONException e) {
          e.printStackTrace();
          // On a parse error the loader hides at once, with no message.
          loader.setVisibility(View.GONE);
        }
      }

      @Override
      public void onPoleFailed(String error) {
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            loader.setVisibility(View.GONE);
          }
        }, 200);
      }
    });
  }

  void showTopRLyt(){
    // Wrapped in runOnUiThread so it can be called from any thread. It swaps the logo for the
    // title text and slides the panel in over 500 ms.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Animation animIn = AnimationUtils.loadAnimation(context, R.anim.bot_in);
        animIn.setDuration(500);
        topRankRoot.setAnimation(animIn);

        logoS.setVisibility(View.GONE);
        titleToolbar.setVisibility(View.VISIBLE);

        topRankRoot.setVisibility(View.VISIBLE);
      }
    });
  }

  void hideTopRLyt(){
    // Besides sliding the panel out and restoring the logo, it detaches the list adapter, which
    // makes the next initTopRank rebuild all eight adapters.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Animation animOut = AnimationUtils.loadAnimation(context, R.anim.bot_out);
        animOut.setDuration(500);
        topRankRoot.setAnimation(animOut);

        topRankRoot.setVisibility(View.GONE);

        titleToolbar.setVisibility(View.GONE);
        logoS.setVisibility(View.VISIBLE);

        LvRank.setAdapter(null);
      }
    });
  }

  private void initTopHs(){
    // Tab captions come from the host headers of the last parse; column one is highlighted and
    // shown.
    menu1.setText(topR.getHsHead1());
    menu2.setText(topR.getHsHead2());
    menu3.setText(topR.getHsHead3());
    menu4.setText(topR.getHsHead4());

    selectTopRMenu(1);

    LvRank.setAdapter(adapterHs1);
  }

  private void initTopSpd(){
    // Same as initTopHs but with the spender captions and the spender column-one adapter.
    menu1.setText(topR.getHsSpd1());
    menu2.setText(topR.getHsSpd2());
    menu3.setText(topR.getHsSpd3());
    menu4.setText(topR.getHsSpd4());

    selectTopRMenu(1);

    LvRank.setAdapter(adapterSpd1);
  }

  private void selectTopRMenu(int pos) {
    // Resets every tab to the status colour, then colours one. A pos outside 1 to 4 leaves all
    // four unselected.
    deselectTopTMenu();
    switch (pos) {
      case 1:
        menu1.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        break;

      case 2:
        menu2.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        break;

      case 3:
        menu3.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        break;

      case 4:
        menu4.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        break;
    }
  }

  private void selectHs(){
    // Highlights the host label and whitens the spender label; selectSpd below does the reverse.
    hostL.setTextColor(ContextCompat.getColor(activity, R.color.title_vpl));
    spenderL.setTextColor(ContextCompat.getColor(activity, R.color.white));
  }

  private void selectSpd(){
    spenderL.setTextColor(ContextCompat.getColor(activity, R.color.title_vpl));
    hostL.setTextColor(ContextCompat.getColor(activity, R.color.white));
  }

  private void deselectTopTMenu(){
    menu1.setTextColor(ContextCompat.getColor(activity, R.color.text_status));
    menu2.setTextColor(ContextCompat.getColor(activity, R.color.text_status));
    menu3.setTextColor(ContextCompat.getColor(activity, R.color.text_status));
    menu4.setTextColor(ContextCompat.getColor(activity, R.color.text_status));
  }

  void setViewSize() {
    // Every size is a percentage of the screen width p.x, with integer division left to right.
    // Because this runs in onCreate before the first layout, editing the fetched params objects in
    // place is enough for them to apply.
    p = SizeScreen.get(context);

    //set var image dm
    widthIv = p.x;
    // Example at p.x 1080: 1080 * 113 = 122040, and / 100 gives 1220.
    heighIv = p.x * 113 /100;


    //init all main view
    paramsToolbar = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
    paramsBanner = (RelativeLayout.LayoutParams) rootBanner.getLayoutParams();
    paramsFooter1 = (RelativeLayout.LayoutParams) footer1.getLayoutParams();
    paramsFooter2 = (RelativeLayout.LayoutParams) footer2.getLayoutParams();

    //set view size for main layout
    paramsToolbar.width = p.x;
    // At 1080 wide: toolbar 129, banner 594, footer 151 with 45 padding (151 * 30 / 100), round
    // button 237 with a 15 bottom margin.
    paramsToolbar.height = p.x * 12 / 100;

    //layout banner
    paramsBanner.width = p.x;
    paramsBanner.height = p.x * 55 / 100;

    //layout footer
    paramsFooter1.width = p.x;
    paramsFooter1.height = p.x * 14 / 100;
    // The padding is 30 percent of the footer height, so the icons fill the middle 40 percent of
    // the bar.
    int padd = p.x * 14 / 100 * 30 / 100;
    footer1.setPadding(0, padd, 0, padd);

    paramsFooter2.width = p.x * 22 / 100;
    paramsFooter2.height = p.x * 22 / 100;
    paramsFooter2.bottomMargin = p.x * 14 / 100 * 10 / 100;

    //loader
    RelativeLayout.LayoutParams paramsIvLoader = (RelativeLayout.LayoutParams) ivLoader.getLayoutParams();
    // At 1080 wide the loader image is 432 square, the dialog 702 wide and the dialog icon 86
    // square.
    paramsIvLoader.width = p.x * 40 / 100;
    paramsIvLoader.height = p.x * 40 / 100;

    //errdialog
    RelativeLayout.LayoutParams paramsErrMain = (RelativeLayout.LayoutParams) errDialogMain.getLayoutParams();
    paramsErrMain.width = p.x * 65 / 100;

    RelativeLayout.LayoutParams paramsIvErr = (RelativeLayout.LayoutParams) ivErrDialog.getLayoutParams();
    paramsIvErr.width = p.x * 8 / 100;
    paramsIvErr.height = p.x * 8 / 100;

    // list banner image
    paramsBannerItem = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    paramsIdcItem = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
  }

  /**
   * Creates a new Timer every call without cancelling the old one, so callers cancel bnTimer
   * first. The task runs on the timer thread and posts each swipe to the UI thread. "init" waits 3
   * s before the first swipe, any other option 2.2 s, and both repeat every 5 s.
   */
  void setTimerSweepBanner(String opt) {
    //init
    bnTimer = new Timer();
    bnTmTask = new TimerTask() {
      @Override
      public void run() {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            swipeBnToRight();
          }
        });
      }
    };


    //do scheduling
    if (opt.equals("init"))
      bnTimer.schedule(bnTmTask, 3000, 5000);
    else
      bnTimer.schedule(bnTmTask, 2200, 5000);
  }

  void resetTimerSweepBanner() {
    // Used after a manual swipe, once the caller has cancelled the previous timer.
    setTimerSweepBanner("refresh");
  }

  void setSelectedIdc() {
    // Turns every dot off, then lights the one at curBn, so exactly one dot is lit after each
    // swipe.
    for (int i = 0; i < idcBanners.length; i++) {
      idcBanners[i].setImageDrawable(getResources().getDrawable(R.drawable.idc_nonselected));
    }
    idcBanners[curBn].setImageDrawable(getResources().getDrawable(R.drawable.idc_selected));
  }

  void setSelectedBtn(String btn) {
    // Both icons are reset first, so only the named one ends up lit; any string other than "HM" or
    // "RK" leaves both off.
    btnHM.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.img_ic_home_off));
    btnRK.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.img_ic_rank_off));


    switch (btn) {
      case "HM":
        btnHM.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.img_ic_home_on));
        break;

      case "RK":
        btnRK.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.img_ic_rank_on));
        break;
    }

  }

  /**
   * Requests room details for broadcast bid. On success it parses room, VIP, viewer, spender and
   * request sections, stores the user's coins in the session and starts the stream screen under
   * ToRM. A missing section makes getJSONObject or getJSONArray throw, and the screen is not
   * started.
   */
  private void initStreamS(String bid, String src){
    loader.setVisibility(View.VISIBLE);

    params = "{\"mode\":\""+ress.getString(R.string.mode_a4)+"\"," +
        "\"sid\":\""+config.getSd()+"\"," +
        " \"uid\":\""+userSession.getUsID()+"\"," +
        "\"token\":\""+userSession.getUsTN()+"\"," +
        "\"bc_id\":\""+bid+"\"}";

    Log.d(TAG, "initStreamS: mode : "+ress.getString(R.string.mode_a4)+", bc_id : "+bid);

    HttpPole.post(context, url, params).responseHandler(new HttpPoleHandler() {
      @Override
      public void onPoleSuccess(String result) {
        Log.d(TAG, "onPoleSuccess: getBcInfo : "+result);

        // The loader stays 2.5 s so it still covers the screen while the stream activity opens.
        handler.postDelayed(dismissLoader, 2500);

        try {
          JSONObject obj = new JSONObject(result);
          switch (obj.optInt(ress.getString(R.string.arp_ress))) {
            case 0:

              Toast.makeText(activity, obj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT).show();

              if (obj.optInt(ress.getString(R.string.arp_ec)) == -1){
                userSession.clear();
                goToLG();

              }else if (obj.optInt(ress.getString(R.string.arp_ec)) == -2)
                OpenAppRate.open(activity);
              break;

            case 1:

              room.parse(obj.getJSONObject(ress.getString(R.string.er_nm1)),
                  obj.getJSONObject(ress.getString(R.string.er_nm4)),
                  obj.getJSONObject(ress.getString(R.string.er_nm5)));


              //parse vip
              vpl.parse(obj.getJSONObject(ress.getString(R.string.er_nm2))
                  .getJSONArray(ress.getString(R.string.er_dt12)));


              //parse bot arr
              bot.parse(obj.getJSONObject(ress.getString(R.string.er_nm3))
                  .getJSONArray(ress.getString(R.string.er_dt3)));


              // parse spender
              spd.parse(obj.getJSONObject(ress.getString(R.string.er_nm6)));



              // parse request dict
              rq.parse(obj.getJSONObject(ress.getString(R.string.rq_nme))
                  .getJSONArray(ress.getString(R.string.rq_lrq)));


              Log.d(TAG, "room name : "+room.getNme());
              Log.d(TAG, "room is follow: "+room.getIsFLW());
              Log.d(TAG, "List hot seat : "+vpl.getListBVips().size());
              Log.d(TAG, "List bot : "+bot.getListVws().size());
              Log.d(TAG, "usr name, id ec : "+room.getUsrNme()+", "+room.getUsrIdEc());
              Log.d(TAG, "shr ttl, shr txt : "+room.getShrTtl()+", "+room.getShrTxt());
              Log.d(TAG, "spd D : "+spd.getListSpenderD().size());
              Log.d(TAG, "spd W : "+spd.getListSpenderW().size());
              Log.d(TAG, "spd M : "+spd.getListSpenderM().size());
              Log.d(TAG, "spd A : "+spd.getListSpenderA().size());
              Log.d(TAG, "list req : "+rq.getListReqs().size());

              // The coin balance from the room reply replaces the session value before the stream
              // screen reads it.
              userSession.setUsCN(room.getUsrCoin());

              Intent streamS = new Intent(context, StreamS.class);
              streamS.putExtra(ress.getString(R.string.pass_dcs), dics);
              streamS.putExtra(ress.getString(R.string.pass_gft), gft);
              streamS.putExtra(ress.getString(R.string.pass_rm), room);
              streamS.putExtra(ress.getString(R.string.pass_vpl), vpl);
              streamS.putExtra(ress.getString(R.string.pass_bt), bot);
              streamS.putExtra(ress.getString(R.string.pass_spd), spd);
              streamS.putExtra(ress.getString(R.string.pass_em), em);
              streamS.putExtra(ress.getString(R.string.pass_rq), rq);
              startActivityForResult(streamS, ToRM);
              overridePendingTransition(R.anim.fade_in, 0);
              break;

            default:

              break;
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onPoleFailed(String error) {
        // On network failure the loader hides after 500 ms with no message.
        handler.postDelayed(dismissLoader, 500);
      }
    });
  }

  /**
   * Posts the promo claim with the device id passed through Encrypt.encrypt. A result of 1 hides
   * the promo strip after 800 ms with the server's message; 0 shows the message and applies the -1
   * and -2 error codes after 2 s.
   */
  private void getPromo(String promoId){
    loader.setVisibility(View.VISIBLE);

    params = "{\"mode\":\""+ress.getString(R.string.mode_a38)+"\"," +
        "\"sid\":\""+config.getSd()+"\"," +
        "\"uid\":\""+userSession.getUsID()+"\"," +
        "\"token\":\""+userSession.getUsTN()+"\"," +
        "\"lang\":\""+config.getLang()+"\", " +
        "\"imei\":\""+Encrypt.encrypt(imei,
        ress.getString(R.string.scrKyAes),
        ress.getString(R.string.ivKyAes))+"\","+
        "\"promo_id\":\""+promoId+"\"}";

    Log.d(TAG, "getPromo: mode : "+ress.getString(R.string.mode_a38)+", promo_id : "+promoId);

    HttpPole.post(context, ress.getString(R.string.bau), params).responseHandler(new HttpPoleHandler() {
      @Override
      public void onPoleSuccess(String result) {
        Log.d(TAG, "onPoleSuccess: logout : "+result);

        try {
          final JSONObject obj = new JSONObject(result);

          if (obj.optInt(ress.getString(R.string.arp_ress)) == 1) {
            handler.postDelayed(new Runnable() {
              @Override
              public void run() {
                Toast.makeText(activity, obj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT).show();

                //hide promo layout
                promoLyout.setVisibility(View.GONE);

                loader.setVisibility(View.GONE);
              }
            }, 800);
          }

          else if (obj.optInt(ress.getString(R.string.arp_ress)) == 0){
            handler.postDelayed(new Runnable() {
              @Override
              public void run() {
                Toast.makeText(activity, obj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT).show();
                loader.setVisibility(View.GONE);

                if (obj.optInt(ress.getString(R.string.arp_ec)) == -1){
                  userSession.clear();
                  goToLG();
                }else if (obj.optInt(ress.getString(R.string.arp_ec)) == -2)
                  OpenAppRate.open(activity);
              }
            }, 2000);
          }
        } catch (JSONException e) {
          e.printStackTrace();

          handler.postDelayed(dismissLoader, 2000);

        }

      }

      @Override
      public void onPoleFailed(String error) {
        handler.postDelayed(dismissLoader , 2000);

      }
    });
  }

  /**
   * opt says why logout runs. On success it clears the session, then RELOG reopens login, KICKED
   * shows a ban notice and anything else shows the server's message. On a failed result only
   * KICKED still clears the session.
   */
  private void logout(final int opt){
    loader.setVisibility(View.VISIBLE);

    params = "{\"mode\":\""+ress.getString(R.string.mode_a36)+"\"," +
        "\"sid\":\""+config.getSd()+"\"," +
        "\"uid\":\""+userSession.getUsID()+"\"," +
        "\"token\":\""+userSession.getUsTN()+"\"," +
        "\"lang\":\""+config.getLang()+"\"}";

    Log.d(TAG, "logout: mode : "+ress.getString(R.string.mode_a36));

    HttpPole.post(context, ress.getString(R.string.bau), params).responseHandler(new HttpPoleHandler() {
      @Override
      public void onPoleSuccess(String result) {
        Log.d(TAG, "onPoleSuccess: logout : "+result);

        try {
          final JSONObject obj = new JSONObject(result);

          // The result check runs inside a 800 ms delay so the loader stays visible briefly before
          // the outcome shows.
          if (obj.optInt(ress.getString(R.string.arp_ress)) == 1) {
            handler.postDelayed(new Runnable() {
              @Override
              public void run() {

                userSession.clear();
                loader.setVisibility(View.GONE);

                if (opt == RELOG)
                  goToLG();
                else if (opt == KICKED)
                  Toast.makeText(activity, "Your id has been banned", Toast.LENGTH_SHORT).show();
                else
                  Toast.makeText(activity, obj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT).show();
              }
            }, 800);
          }else {
            handler.postDelayed(new Runnable() {
              @Override
              public void run() {

                if (opt == KICKED) {
                  userSession.clear();
                  Toast.makeText(activity, "Your id has been banned", Toast.LENGTH_SHORT).show();
                }else
                  Toast.makeText(activity, obj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT).show();

                loader.setVisibility(View.GONE);
              }
            }, 2000);
          }
        } catch (JSONException e) {
          e.printStackTrace();

          // Parse errors and network failures both end with the loader hidden after 2 s and the
          // session left as it was.
          handler.postDelayed(dismissLoader, 2000);

        }

      }

      @Override
      public void onPoleFailed(String error) {
        handler.postDelayed(dismissLoader , 2000);

      }
    });
  }

  private void exitApp(){
    // Reached only from the exit dialog's Yes button.
    this.finish();
  }

  /**
   * Lists the four permissions in order, followed by an entry that matches none of them. That last
   * entry sends rAPM to its default branch, so size - 1 is the number of grants needed.
   */
  ArrayList<String> getListReqPermission() {
    ArrayList<String> LResult = new ArrayList<>();
    LResult.add(Manifest.permission.CAMERA);
    LResult.add(Manifest.permission.RECORD_AUDIO);
    LResult.add(Manifest.permission.ACCESS_FINE_LOCATION);
    LResult.add(Manifest.permission.ACCESS_COARSE_LOCATION);
    LResult.add("");

    return LResult;
  }

  /**
   * ressGranted counts grants so far and counterRamp holds the next list index to check. The
   * default branch of rAPM resets both to 0, which the next chain started with rAPM(0) relies on.
   */
  int ressGranted = 0;
  int counterRamp = 0;
  int idxListBn = 0;
  /**
   * Request codes for the four permission dialogs. onRequestPermissionsResult does not check which
   * one returned.
   */
  final int PERMISSION_CAMERA = 80;
  final int PERMISSION_MICROPHONE = 81;
  final int FINE_LOCATION = 82;
  final int COARSE_LOCATION = 83;

  // request the needed permissions one by one, then open the broadcast screen
  void rAPM(int idx) {
    ArrayList<String> LNeed = getListReqPermission();

    switch (LNeed.get(idx)) {
      case Manifest.permission.CAMERA:
        // The index advances before the check, so both the direct recursion and the later
        // permission callback resume at the next entry.
        counterRamp += 1;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

          ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, PERMISSION_CAMERA);
        } else {
          ressGranted += 1;
          rAPM(counterRamp);
        }
        break;

      case Manifest.permission.RECORD_AUDIO:
        counterRamp += 1;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {

          ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSION_MICROPHONE);
        } else {
          ressGranted += 1;
          rAPM(counterRamp);
        }
        break;

      case Manifest.permission.ACCESS_FINE_LOCATION:
        counterRamp += 1;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

          ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, FINE_LOCATION);
        } else {
          ressGranted += 1;
          rAPM(counterRamp);
        }
        break;

      case Manifest.permission.ACCESS_COARSE_LOCATION:
        counterRamp += 1;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

          ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, COARSE_LOCATION);
        } else {
          ressGranted += 1;
          rAPM(counterRamp);
        }
        break;

      default:
        // Needs a grant for each of the four permissions; both branches reset the counters before
        // ending the chain.
        if (ressGranted == LNeed.size() - 1) {

          counterRamp = 0;
          ressGranted = 0;
          goToGL();
        } else {
          counterRamp = 0;
          ressGranted = 0;
          Toast.makeText(activity, "Please grant all permission to continue", Toast.LENGTH_SHORT).show();

        }
        break;
    }
  }



  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Each request asks for one permission, so only the first result is read. A granted result
    // adds to the count, and in every case the chain resumes at counterRamp.
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (grantResults.length > 0
        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

      ressGranted += 1;
    }

    rAPM(counterRamp);
  }

  boolean isStart;
}
