package com.solrerio.siaranku.com.activities;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.priberio.player.widget.media.IjkVideoView;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.solrerio.siaranku.com.R;
import com.solrerio.siaranku.com.caches.SiarankuConfiguration;
import com.solrerio.siaranku.com.caches.SiarankuUser;
import com.solrerio.siaranku.com.models.ClassChat;
import com.solrerio.siaranku.com.models.ClassDictionary;
import com.solrerio.siaranku.com.models.ClassEmo;
import com.solrerio.siaranku.com.models.ClassGift;
import com.solrerio.siaranku.com.models.ClassRoom;
import com.solrerio.siaranku.com.models.ClassRq;
import com.solrerio.siaranku.com.models.ClassSpender;
import com.solrerio.siaranku.com.models.ClassViewer;
import com.solrerio.siaranku.com.models.ClassVipListener;
import com.solrerio.siaranku.com.models.FontBank;
import com.solrerio.siaranku.com.models.HorizontalListView;
import com.solrerio.siaranku.com.models.PopImage;
import com.solrerio.siaranku.com.models.Sorter;
import de.tavendo.autobahn.WebSocketConnection;
import java.util.Random;
import java.util.Timer;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * One activity handles every callback for the stream screen: clicks, list items, editor actions,
 * touches, page changes, and prepared/error events from both the framework MediaPlayer (the
 * VideoView path) and IjkPlayer's IMediaPlayer. Handlers must tell their sources apart by view or
 * by type.
 */
public class StreamS extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        TextView.OnEditorActionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnErrorListener, View.OnTouchListener,ViewPager.OnPageChangeListener{
    SiarankuConfiguration config;
    GestureDetector detector;
    Activity activity;
    ClassGift gft;
    ClassEmo em;
    ClassDictionary dics;
    Context context;
    View decorView;
    GiftSelected giftSelected;
    HostProfile hostProfile;
    CallbackManager callbackManager;
    Handler handler;
    Handler handler2;

    // loader
    RelativeLayout loader;
    ImageView ivLoader;
    /**
     * Hides the loader. It is kept as one instance so the same runnable can be posted and removed
     * on a handler.
     */
    Runnable dismissLoader;


    //bk
    private Bitmap mBitmap;
    private Bitmap mScaledBitmapL;
    private Bitmap mScaledBitmapM;
    private Bitmap mScaledBitmapS;
    Random random;
    Handler lHandler;

    //chatparser
    ClassChat chatParser;

    // error dialog
    RelativeLayout errDialogRoot;
    LinearLayout errDialogMain;
    ImageView ivErrDialog;
    TextView btnYes;
    TextView btnNo;

    //layout
    LinearLayout lyoutGetVipMain;
    LinearLayout lyoutChat;
    LinearLayout lyoutVisitor;
    LinearLayout lyoutChattingInner;
    LinearLayout lyoutSpenderMain;
    LinearLayout lyoutReqMain;
    LinearLayout lyoutFollHMain;
    LinearLayout lyoutGetVipMid;
    LinearLayout lyoutGetVipMfoot;
    LinearLayout lyoutFollHMid;
    LinearLayout lyoutNVw;
    LinearLayout lyoutGftMain;
    LinearLayout lyoutEmMain;
    LinearLayout lyoutVplMain;
    LinearLayout lyoutSendReq;
    FrameLayout lyoutChattingOuter;
    FrameLayout lyoutGetVipHead;
    FrameLayout lyoutFollHHeader;
    LinearLayout btnShowFollowH;
    RelativeLayout lyoutMenu;
    RelativeLayout lyoutFollH;
    RelativeLayout lyoutEmo;
    RelativeLayout lyoutVpl;
    RelativeLayout lyoutGift;
    RelativeLayout lyoutReqRoot;
    FrameLayout lyoutSpd;
    FrameLayout lyoutGetVipRoot;
    FrameLayout frameChat;
    FrameLayout frameReq;
    FrameLayout btnShowEmo;
    RelativeLayout btnBuyC;
    FrameLayout btnShowG;
    FrameLayout btnSendC;
    FrameLayout btnVidType;
    FrameLayout btnVpl;
    FrameLayout btnReq;
    FrameLayout btnShare;
    FrameLayout btnSendReq;
    FrameLayout ivChat;
    /**
     * Five VIP listener slots; button, position image and position and rank text n all belong to
     * slot n.
     */
    LinearLayout btnVpl1, btnVpl2, btnVpl3, btnVpl4, btnVpl5;
    RelativeLayout lyoutChat2;
    RelativeLayout lyoutFooter;

    //buttons
    ImageButton btnExitRoom;
    ImageButton btnSpdClose;

    //    btn layout
    RelativeLayout btnShSpd;

    //textview
    TextView btnSpdD;
    TextView btnSpdW;
    TextView btnSpdM;
    TextView btnSpdA;
    TextView btnTakeVip;
    TextView btnSendG;
    TextView btnFollH;
    TextView btnEmoClose;

    //edittext
    EditText edChat;
    EditText edReq;

    WebView chatArea;
    HorizontalListView LvVw;
    ListView LvSpd;
    ListView LvReqs;
    GridView gridGft; //grid
    GridView gridEmo;

    ImageView ivFollLvl;
    ImageView ivVidType;
    ImageView ivPlus;
    ImageView ivVplPos1, ivVplPos2, ivVplPos3, ivVplPos4, ivVplPos5;
    ImageView ivReqMsc;
    ImageView ivHost;
    ImageView ivBuyVip;
    ImageView ivFollH;

    //giftpop
    Timer giftPopTm1, giftPopTm2, giftPopTm3;
    LinearLayout giftPop1, giftPop2, giftPop3;
    TextView giftPop1qty, giftPop1text, giftPop1beri, giftPop1Xqty, giftPop1Xcombo,
            giftPop1GiftName, giftPop1combo;
    TextView giftPop2qty, giftPop2text, giftPop2beri, giftPop2Xqty, giftPop2Xcombo,
            giftPop2GiftName, giftPop2combo;
    TextView giftPop3qty, giftPop3text, giftPop3beri, giftPop3Xqty, giftPop3Xcombo,
            giftPop3GiftName, giftPop3combo;
    LinearLayout giftRoot;
    ImageView giftPop1ImgUser, giftPop1Img;
    ImageView giftPop2ImgUser, giftPop2Img;
    ImageView giftPop3ImgUser, giftPop3Img;
    GiftPop gp1;
    GiftPop gp2;
    GiftPop gp3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView; requesting a window feature after content has been set
        // throws an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // the IjkPlayer view needs Lollipop; older devices fall back to VideoView
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Set before setContentView because this flag decides both the layout and which player
            // view is bound, wired and shown further down.
            isBackUpMode = true;
        }
        super.onCreate(savedInstanceState);

        // The two layouts must differ in their player: activity_stream_bu needs streamS_vd_2
        // (VideoView) and activity_stream_s needs streamS_vd (IjkVideoView), since only the one
        // matching the mode is looked up.
        if (isBackUpMode) setContentView(R.layout.activity_stream_bu);
        else setContentView(R.layout.activity_stream_s);

        activity = this;
        // The application context, not the activity, backs resources, config, the user session and
        // most fonts, so these objects do not hold the activity.
        context = activity.getApplicationContext();
        ress = context.getResources();
        config = new SiarankuConfiguration(context);
        userSession = new SiarankuUser(context);

        // Three separate handlers, so callbacks posted on one can be removed without touching the
        // others.
        handler = new Handler();
        handler2 = new Handler();
        lHandler = new Handler();
        random = new Random();

        // The connection object is only created here; no connect call is made in onCreate.
        wsInstance = new WebSocketConnection();
        detector = new GestureDetector(context, new SimpleGestureDetector());

        // The Facebook SDK must be initialized before CallbackManager and ShareDialog are created
        // below. The guard avoids initializing it again when another screen already did.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(getApplicationContext());
        }
        // Results from the share dialog reach the callback below only through this manager.
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d(TAG, "onSuccess: ");
                // Only a successful share closes the share layout; cancel and error just log and
                // leave it on screen.
                hideLayoutShare();
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "onCancel: ");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d(TAG, "onError: error : " + error.getMessage());
            }
        });

        // One Timer and one GiftPop per gift popup row; index 1, 2 and 3 match giftPop1, giftPop2
        // and giftPop3.
        giftPopTm1 = new Timer();
        giftPopTm2 = new Timer();
        giftPopTm3 = new Timer();
        gp1 = new GiftPop();
        gp2 = new GiftPop();
        gp3 = new GiftPop();
        chatParser = new ClassChat();
        giftSelected = new GiftSelected();
        hostProfile = new HostProfile();
        vplData = new VipData();
        sorter = new Sorter();

        decorView = getWindow().getDecorView();

        // Loader is assigned further down, but this runnable only reads it when it runs later, so
        // the order is fine for any post after onCreate.
        dismissLoader = new Runnable() {
            @Override
            public void run() {
                loader.setVisibility(View.GONE);
            }
        };

        // All eight objects arrive as Serializable extras whose keys are string resources, so
        // sender and receiver must use the same resource names. dics, gft and em get no setContext
        // call; the other five do, before anything uses them.
        if (getIntent().getExtras() != null) {
            dics = (ClassDictionary) getIntent().getSerializableExtra(ress.getString(R.string.pass_dcs));
            gft = (ClassGift) getIntent().getSerializableExtra(ress.getString(R.string.pass_gft));
            room = (ClassRoom) getIntent().getSerializableExtra(ress.getString(R.string.pass_rm));
            vpl = (ClassVipListener) getIntent().getSerializableExtra(ress.getString(R.string.pass_vpl));
            vwr = (ClassViewer) getIntent().getSerializableExtra(ress.getString(R.string.pass_bt));
            spd = (ClassSpender) getIntent().getSerializableExtra(ress.getString(R.string.pass_spd));
            em = (ClassEmo) getIntent().getSerializableExtra(ress.getString(R.string.pass_em));
            rq = (ClassRq) getIntent().getSerializableExtra(ress.getString(R.string.pass_rq));
            room.setContext(context);
            vpl.setContext(context);
            vwr.setContext(context);
            spd.setContext(context);
            rq.setContext(context);
        }

        // Case-insensitive check; a source of "a" locks the screen to portrait, and any other
        // value keeps the orientation the activity already has.
        if (room.getSrc().toLowerCase().equals("a")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Every intent extra must be present: room is dereferenced above and each object here, so
        // a missing extra throws a NullPointerException during onCreate.
        Log.d(TAG, "onCreate: dics : " + dics.getForgetPassword());
        Log.d(TAG, "onCreate: gft : " + gft.getListGifts().size());
        Log.d(TAG, "onCreate: room : " + room.getSrc());
        Log.d(TAG, "onCreate: vpl : " + vpl.getListBVips().size());
        Log.d(TAG, "onCreate: bot : " + vwr.getListVws().size());
        Log.d(TAG, "onCreate: spd : " + spd.getListSpenderD().size());
        Log.d(TAG, "onCreate: em : " + em.getListEmos().size());

        // bk
        mBitmap = BitmapFactory.decodeResource(ress, R.drawable.heart_icon);
        // Sizes are raw pixels, not dp, so the hearts keep the same pixel size on every screen
        // density. Example: the small heart is always a 40x40 bitmap.
        mScaledBitmapWidthS = 40;
        mScaledBitmapWidthM = 52;
        mScaledBitmapWidthL = 80;
        // Filter is false, so scaling uses nearest-neighbour sampling without smoothing. Each
        // scaled bitmap is square, using its width for both sides.
        mScaledBitmapS = Bitmap.createScaledBitmap(mBitmap, mScaledBitmapWidthS, mScaledBitmapWidthS, false);
        mScaledBitmapM = Bitmap.createScaledBitmap(mBitmap, mScaledBitmapWidthM, mScaledBitmapWidthM, false);
        mScaledBitmapL = Bitmap.createScaledBitmap(mBitmap, mScaledBitmapWidthM, mScaledBitmapWidthM, false);

        //views

        loader = (RelativeLayout) findViewById(R.id.loader_root);
        ivLoader = (ImageView) findViewById(R.id.loader_img);

        vdPlayerWait = findViewById(R.id.homeS_wait_vd);
        vdFrame = (RelativeLayout) findViewById(R.id.streamS_vd_frame);
        lyoutFooter = (RelativeLayout) findViewById(R.id.gift_lyoutFooter);
        btnShSpd = (RelativeLayout) findViewById(R.id.streamS_btn_spd);
        lyoutGift = (RelativeLayout) findViewById(R.id.gift_root);
        lyoutEmo = (RelativeLayout) findViewById(R.id.emo_root);
        lyoutFollH = (RelativeLayout) findViewById(R.id.follH_root);
        streamRoot = (RelativeLayout) findViewById(R.id.activity_stream_s);
        lyoutVpl = (RelativeLayout) findViewById(R.id.vpl_root);
        btnBuyC = (RelativeLayout) findViewById(R.id.gift_lyout_buyC);
        popImage = (PopImage) findViewById(R.id.streamS_popup_img);

        vdHolder = (FrameLayout) findViewById(R.id.streamS_vd_holder);
        btnShowEmo = (FrameLayout) findViewById(R.id.streamS_btn_showEmo);
        btnShowG = (FrameLayout) findViewById(R.id.streamS_btnShowGift);
        btnSendC = (FrameLayout) findViewById(R.id.streamS_btnSend);
        ivChat = (FrameLayout) findViewById(R.id.streamS_img_chat);
        frameChat = (FrameLayout) findViewById(R.id.streamS_frame_chat);
        btnVidType = (FrameLayout) findViewById(R.id.streamS_btnVidType);
        btnVpl = (FrameLayout) findViewById(R.id.streamS_btn_vpl);
        btnReq = (FrameLayout) findViewById(R.id.streamS_btn_req);
        btnShare = (FrameLayout) findViewById(R.id.streamS_btn_share);
        frameReq = (FrameLayout) findViewById(R.id.req_frame_req);
        btnSendReq = (FrameLayout) findViewById(R.id.req_btnSendReq);
        lyoutSpd = (FrameLayout) findViewById(R.id.spender_root);
        lyoutFollHHeader = (FrameLayout) findViewById(R.id.follH_lyout_header);
        lyoutGetVipRoot = (FrameLayout) findViewById(R.id.vplEv_root);
        lyoutGetVipHead = (FrameLayout) findViewById(R.id.vplEv_headLyout);
        lyoutChattingOuter = (FrameLayout) findViewById(R.id.streamS_lyout_chatting_outer);

        lyoutChat = (LinearLayout) findViewById(R.id.streamS_lyout_chat);
        lyoutChat2 = (RelativeLayout) findViewById(R.id.streamS_lyout_chat2);
        lyoutVisitor = (LinearLayout) findViewById(R.id.streamS_lyout_visitor);
        lyoutMenu = (RelativeLayout) findViewById(R.id.streamS_menu);
        lyoutGftMain = (LinearLayout) findViewById(R.id.gift_lyout_main);
        lyoutEmMain = (LinearLayout) findViewById(R.id.emo_lyout_main);
        lyoutVplMain = (LinearLayout) findViewById(R.id.vpl_mainLayout);
        lyoutReqRoot = (RelativeLayout) findViewById(R.id.req_root);
        lyoutSendReq = (LinearLayout) findViewById(R.id.req_lyout_req);
        lyoutFollHMain = (LinearLayout) findViewById(R.id.follH_mainLayout);
        lyoutFollHMid = (LinearLayout) findViewById(R.id.follH_lyout_mid);
        lyoutGetVipMain = (LinearLayout) findViewById(R.id.vplEv_mainLyout);
        lyoutGetVipMid = (LinearLayout) findViewById(R.id.vplEv_midLyout);
        lyoutGetVipMfoot = (LinearLayout) findViewById(R.id.vplEv_footLyout);
        lyoutReqMain = (LinearLayout) findViewById(R.id.req_mainLayout);
        lyoutNVw = (LinearLayout) findViewById(R.id.streamS_lyout_nViewer);
        lyoutChattingInner = (LinearLayout) findViewById(R.id.streamS_lyout_chatting_inner);
        lyoutSpenderMain = (LinearLayout) findViewById(R.id.spender_main);
        btnShowFollowH = (LinearLayout) findViewById(R.id.streamS_btn_followH);
        btnVpl1 = (LinearLayout) findViewById(R.id.vpl_btn_pos1);
        btnVpl2 = (LinearLayout) findViewById(R.id.vpl_btn_pos2);
        btnVpl3 = (LinearLayout) findViewById(R.id.vpl_btn_pos3);
        btnVpl4 = (LinearLayout) findViewById(R.id.vpl_btn_pos4);
        btnVpl5 = (LinearLayout) findViewById(R.id.vpl_btn_pos5);

        chatArea = (WebView) findViewById(R.id.streamS_chatView);
        reqWebview = (WebView) findViewById(R.id.req_webview);
        spn = (Spinner) findViewById(R.id.gift_spinner_nGift);
        btnSpdD = (TextView) findViewById(R.id.spender_btnDay);
        btnSpdW = (TextView) findViewById(R.id.spender_btnWeek);
        btnSpdM = (TextView) findViewById(R.id.spender_btnMonth);
        btnSpdA = (TextView) findViewById(R.id.spender_btnAll);
        btnEmoClose = (TextView) findViewById(R.id.emo_btnClose);
        btnSendG = (TextView) findViewById(R.id.gift_tv_send);
        btnFollH = (TextView) findViewById(R.id.follH_btn_foll);
        btnTakeVip = (TextView) findViewById(R.id.vplEv_btn_take);

        tvName = (TextView) findViewById(R.id.streamS_tv_host);
        tvSend = (TextView) findViewById(R.id.streamS_tv_send);
        tvSpdHeader = (TextView) findViewById(R.id.spender_tv_header);
        tvGd = (TextView) findViewById(R.id.streamS_tv_gold);
        tvGftCn = (TextView) findViewById(R.id.gift_tv_cn);
        tvFollNme = (TextView) findViewById(R.id.follH_tv_name);
        tvNFollGd = (TextView) findViewById(R.id.follH_tv_nGold);
        tvNFollFans = (TextView) findViewById(R.id.follH_tv_nFans);
        tvNFolLFollowing = (TextView) findViewById(R.id.follH_tv_nFollwer);
        tvTakeVpTtl = (TextView) findViewById(R.id.vplEv_tv_title);
        tvTakeVpSbTtl = (TextView) findViewById(R.id.vplEv_tv_sbtitle);
        tvTakeVpPrc = (TextView) findViewById(R.id.vplEv_tv_price);
        tvNBot = (TextView) findViewById(R.id.streamS_tv_nBot);
        tvVplRk1 = (TextView) findViewById(R.id.vpl_tv_rank1);
        tvVplRk2 = (TextView) findViewById(R.id.vpl_tv_rank2);
        tvVplRk3 = (TextView) findViewById(R.id.vpl_tv_rank3);
        tvVplRk4 = (TextView) findViewById(R.id.vpl_tv_rank4);
        tvVplRk5 = (TextView) findViewById(R.id.vpl_tv_rank5);

        edChat = (EditText) findViewById(R.id.streamS_edChat);
        edReq = (EditText) findViewById(R.id.req_edReq);

        btnSpdClose = (ImageButton) findViewById(R.id.spender_btnClose);
        btnExitRoom = (ImageButton) findViewById(R.id.streamS_btnExit);

        // Only one of vdPlayerBu and vdPlayer is assigned; the other stays null, so every later
        // use must check isBackUpMode first.
        if (isBackUpMode) vdPlayerBu = (VideoView) findViewById(R.id.streamS_vd_2);
        else vdPlayer = (IjkVideoView) findViewById(R.id.streamS_vd);

        ivHost = (ImageView) findViewById(R.id.streamS_iv_host);
        ivFollH = (ImageView) findViewById(R.id.follH_iv_host);
        ivBuyVip = (ImageView) findViewById(R.id.vplEv_iv_listener);
        ivPlus = (ImageView) findViewById(R.id.streamS_iv_plus);

        ivFollLvl = (ImageView) findViewById(R.id.follH_iv_lvl);
        ivVidType = (ImageView) findViewById(R.id.streamS_iv_vdType);
        LvVw = (HorizontalListView) findViewById(R.id.streamS_lv_visitor);
        LvSpd = (ListView) findViewById(R.id.spender_lv);
        LvReqs = (ListView) findViewById(R.id.req_lv_req);
        gridGft = (GridView) findViewById(R.id.gift_gridview);
        gridEmo = (GridView) findViewById(R.id.emo_grid);

        if (isBackUpMode) vdPlayerBu.setVisibility(View.VISIBLE);
        else {
            // Lollipop and newer only. The HUD gets a new TableLayout built from the application
            // context.
            vdPlayer.setHudView(new TableLayout(context));
            vdPlayer.setVisibility(View.VISIBLE);

            // Loads IjkPlayer's native libraries once per process; null means the default loader.
            // This must come before the player is used, and it is skipped on the VideoView path.
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        }

        ivVplPos1 = (ImageView) findViewById(R.id.vpl_iv_pos1);
        ivVplPos2 = (ImageView) findViewById(R.id.vpl_iv_pos2);
        ivVplPos3 = (ImageView) findViewById(R.id.vpl_iv_pos3);
        ivVplPos4 = (ImageView) findViewById(R.id.vpl_iv_pos4);
        ivVplPos5 = (ImageView) findViewById(R.id.vpl_iv_pos5);
        ivReqMsc = (ImageView) findViewById(R.id.req_iv_msc);

        tvVplHeader = (TextView) findViewById(R.id.vpl_tv_header);
        tvVplPos1 = (TextView) findViewById(R.id.vpl_tv_pos1);
        tvVplPos2 = (TextView) findViewById(R.id.vpl_tv_pos2);
        tvVplPos3 = (TextView) findViewById(R.id.vpl_tv_pos3);
        tvVplPos4 = (TextView) findViewById(R.id.vpl_tv_pos4);
        tvVplPos5 = (TextView) findViewById(R.id.vpl_tv_pos5);

        giftRoot = (LinearLayout) findViewById(R.id.giftPop_root);
        giftPop1 = (LinearLayout) findViewById(R.id.giftPop_row1);
        giftPop2 = (LinearLayout) findViewById(R.id.giftPop_row2);
        giftPop3 = (LinearLayout) findViewById(R.id.giftPop_row3);

        giftPop1text = (TextView) findViewById(R.id.giftPop_row1_textName);
        giftPop2text = (TextView) findViewById(R.id.giftPop_row2_textName);
        giftPop3text = (TextView) findViewById(R.id.giftPop_row3_textName);
        giftPop1beri = (TextView) findViewById(R.id.giftPop_row1_textBeri);
        giftPop2beri = (TextView) findViewById(R.id.giftPop_row2_textBeri);
        giftPop3beri = (TextView) findViewById(R.id.giftPop_row3_textBeri);
        giftPop1Xqty = (TextView) findViewById(R.id.giftPop_row1_textXqty);
        giftPop2Xqty = (TextView) findViewById(R.id.giftPop_row2_textXqty);
        giftPop3Xqty = (TextView) findViewById(R.id.giftPop_row3_textXqty);
        giftPop1qty = (TextView) findViewById(R.id.giftPop_row1_qty);
        giftPop2qty = (TextView) findViewById(R.id.giftPop_row2_qty);
        giftPop3qty = (TextView) findViewById(R.id.giftPop_row3_qty);
        giftPop1GiftName = (TextView) findViewById(R.id.giftPop_row1_textGift);
        giftPop2GiftName = (TextView) findViewById(R.id.giftPop_row2_textGift);
        giftPop3GiftName = (TextView) findViewById(R.id.giftPop_row3_textGift);
        giftPop1Xcombo = (TextView) findViewById(R.id.giftPop_row1_textXcombo);
        giftPop2Xcombo = (TextView) findViewById(R.id.giftPop_row2_textXcombo);
        giftPop3Xcombo = (TextView) findViewById(R.id.giftPop_row3_textXcombo);
        giftPop1combo = (TextView) findViewById(R.id.giftPop_row1_combo);
        giftPop2combo = (TextView) findViewById(R.id.giftPop_row2_combo);
        giftPop3combo = (TextView) findViewById(R.id.giftPop_row3_combo);

        giftPop1ImgUser = (ImageView) findViewById(R.id.giftPop_row1_imgUser);
        giftPop2ImgUser = (ImageView) findViewById(R.id.giftPop_row2_imgUser);
        giftPop3ImgUser = (ImageView) findViewById(R.id.giftPop_row3_imgUser);
        giftPop1Img = (ImageView) findViewById(R.id.giftPop_row1_img);
        giftPop2Img = (ImageView) findViewById(R.id.giftPop_row2_img);
        giftPop3Img = (ImageView) findViewById(R.id.giftPop_row3_img);

        // Gift popup text takes its fonts through the activity, while the views below pass the
        // application context.
        giftPop1text.setTypeface(FontBank.getRbt(activity, ress.getString(R.string.fnt_rbt_r)));
        giftPop2text.setTypeface(FontBank.getRbt(activity, ress.getString(R.string.fnt_rbt_r)));
        giftPop3text.setTypeface(FontBank.getRbt(activity, ress.getString(R.string.fnt_rbt_r)));
        giftPop1beri.setTypeface(FontBank.getRbt(activity, ress.getString(R.string.fnt_rbt_r)));
        giftPop2beri.setTypeface(FontBank.getRbt(activity, ress.getString(R.string.fnt_rbt_r)));
        giftPop3beri.setTypeface(FontBank.getRbt(activity, ress.getString(R.string.fnt_rbt_r)));
        giftPop1Xqty.setTypeface(FontBank.getRbt(activity, ress.getString(R.string.fnt_rbt_r)));
        giftPop2Xqty.setTypeface(FontBank.getRbt(activity, ress.getString(R.string.fnt_rbt_r)));
        giftPop3Xqty.setTypeface(FontBank.getRbt(activity, ress.getString(R.string.fnt_rbt_r)));
        giftPop1qty.setTypeface(FontBank.getRbt(activity, ress.getString(R.string.fnt_rbt_r)));
        giftPop2qty.setTypeface(FontBank.getRbt(activity, ress.getString(R.string.fnt_rbt_r)));
        giftPop3qty.setTypeface(FontBank.getRbt(activity, ress.getString(R.string.fnt_rbt_r)));
        giftPop1GiftName.setTypeface(FontBank.getRbt(activity, ress.getString(R.string.fnt_rbt_r)));
        giftPop2GiftName.setTypeface(FontBank.getRbt(activity, ress.getString(R.string.fnt_rbt_r)));
        giftPop3GiftName.setTypeface(FontBank.getRbt(activity, ress.getString(R.string.fnt_rbt_r)));
        giftPop1Xcombo.setTypeface(FontBank.getRbt(activity, ress.getString(R.string.fnt_rbt_r)));
        giftPop2Xcombo.setTypeface(FontBank.getRbt(activity, ress.getString(R.string.fnt_rbt_r)));
        giftPop3Xcombo.setTypeface(FontBank.getRbt(activity, ress.getString(R.string.fnt_rbt_r)));
        giftPop1combo.setTypeface(FontBank.getRbt(activity, ress.getString(R.string.fnt_rbt_r)));
        giftPop2combo.setTypeface(FontBank.getRbt(activity, ress.getString(R.string.fnt_rbt_r)));
        giftPop3combo.setTypeface(FontBank.getRbt(activity, ress.getString(R.string.fnt_rbt_r)));


        // share layout
        shareStreamRoot = (RelativeLayout) findViewById(R.id.share_stream_root);
        shareStreamContent = (LinearLayout) findViewById(R.id.share_stream_content);
        shareStreamBtnFb = (ImageButton) findViewById(R.id.share_stream_fb);
        shareStreamBtnTw = (ImageButton) findViewById(R.id.share_stream_tw);
        shareStreamBtnMore = (ImageButton) findViewById(R.id.share_stream_more_opt);

        // The share backdrop and its buttons all go to this activity's onClick, so a tap on the
        // backdrop can be handled apart from the buttons.
        shareStreamRoot.setOnClickListener(this);
        shareStreamBtnFb.setOnClickListener(this);
        shareStreamBtnTw.setOnClickListener(this);
        shareStreamBtnMore.setOnClickListener(this);

        errDialogRoot = (RelativeLayout) findViewById(R.id.errDialog_root);
        errDialogMain = (LinearLayout) findViewById(R.id.errDialog_main);
        ivErrDialog = (ImageView) findViewById(R.id.errDialog_iv_logo);
        tvMsgErrDialog = (TextView) findViewById(R.id.errDialog_tv_msg);
        btnYes = (TextView) findViewById(R.id.errDialog_btn_yes);
        btnNo = (TextView) findViewById(R.id.errDialog_btn_no);

        // The error dialog root gets a listener too, so taps on the dim area reach onClick and do
        // not fall through to the stream views.
        errDialogRoot.setOnClickListener(this);
        btnYes.setOnClickListener(this);
        btnNo.setOnClickListener(this);

        //typeface

        tvName.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_b)));
        tvSend.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_b)));
        btnSendG.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_b)));
        btnTakeVip.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_b)));
        edChat.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));

        tvGd.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        tvNBot.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        tvVplHeader.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        tvVplPos1.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        tvVplPos2.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        tvVplPos3.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        tvVplPos4.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        tvVplPos5.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        tvVplRk1.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        tvVplRk2.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        tvVplRk3.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        tvVplRk4.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        tvVplRk5.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));

        tvTakeVpTtl.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        tvTakeVpSbTtl.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        tvTakeVpPrc.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));

        tvSpdHeader.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        btnSpdD.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        btnSpdW.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        btnSpdM.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        btnSpdA.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));

        // Root and overlay containers (spender, gift, follow, VIP, request panels) are registered
        // as click targets so onClick can treat a tap outside a panel's content as its own case.
        streamRoot.setOnClickListener(this);

        // The listener is attached only to the active player, matching the mode chosen before
        // setContentView.
        if (isBackUpMode) {
            vdPlayerBu.setOnPreparedListener(this);
            vdPlayerBu.setOnErrorListener(this);
        } else {
            vdPlayer.setOnPreparedListener(this);
            vdPlayer.setOnErrorListener(this);
        }

        btnShowG.setOnClickListener(this);
        btnBuyC.setOnClickListener(this);
        btnVidType.setOnClickListener(this);
        btnVpl.setOnClickListener(this);
        btnReq.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnSendC.setOnClickListener(this);

        btnShSpd.setOnClickListener(this);
        btnSpdClose.setOnClickListener(this);
        btnShowEmo.setOnClickListener(this);
        btnEmoClose.setOnClickListener(this);

        btnSendG.setOnClickListener(this);
        btnShowFollowH.setOnClickListener(this);
        btnFollH.setOnClickListener(this);

        btnVpl1.setOnClickListener(this);
        btnVpl2.setOnClickListener(this);
        btnVpl3.setOnClickListener(this);
        btnVpl4.setOnClickListener(this);
        btnVpl5.setOnClickListener(this);

        btnTakeVip.setOnClickListener(this);
        btnSendReq.setOnClickListener(this);

        btnExitRoom.setOnClickListener(this);

        lyoutSpd.setOnClickListener(this);
        lyoutGift.setOnClickListener(this);
        lyoutFollH.setOnClickListener(this);
        lyoutGetVipRoot.setOnClickListener(this);
        lyoutFooter.setOnClickListener(this);
        lyoutVpl.setOnClickListener(this);
        lyoutVplMain.setOnClickListener(this);
        lyoutReqRoot.setOnClickListener(this);

        // A click listener makes the loader clickable, so touches on it are consumed while it is
        // visible and do not reach controls beneath it.
        loader.setOnClickListener(this);

        btnSpdD.setOnClickListener(this);
        btnSpdW.setOnClickListener(this);
        btnSpdM.setOnClickListener(this);
        btnSpdA.setOnClickListener(this);

        ivChat.setOnClickListener(this);

        // Chat and request inputs share one onEditorAction, which must tell them apart by the view
        // it receives.
        edChat.setOnEditorActionListener(this);
        edReq.setOnEditorActionListener(this);

        // Runs in the background with two URLs: the image base URL plus the room's previous
        // picture and plus its next picture, in that order.
        new GetImgByte().execute(config.getImgBcUrl() + room.getPrevPc(), config.getImgBcUrl() + room.getNextPc());

        // Called only after every view and listener above is bound, since these helpers work on
        // those fields.
        setViewSize();
        initLoader();
        setTextFromDics();
        initRoom();
        initChatArea();
        initGridGft();
        initVpl();
        initTimerChatArea();

        // The loader is made visible last, after all setup. dismissLoader hides it again when
        // something posts it later.
        popImage.init();
        // show loader
        loader.setVisibility(View.VISIBLE);
    }

}
