package com.solrerio.siaranku.com.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.koushikdutta.ion.Ion;
import com.solrerio.siaranku.com.R;
import com.solrerio.siaranku.com.adapters.EmAdapter;
import com.solrerio.siaranku.com.adapters.RqAdapter;
import com.solrerio.siaranku.com.adapters.SpdAdapter;
import com.solrerio.siaranku.com.adapters.VwAdapter;
import com.solrerio.siaranku.com.caches.SiarankuConfiguration;
import com.solrerio.siaranku.com.caches.SiarankuUser;
import com.solrerio.siaranku.com.gocoder.AutoFocusListener;
import com.solrerio.siaranku.com.gocoder.CameraActivityBase;
import com.solrerio.siaranku.com.gocoder.ConfigPrefs;
import com.solrerio.siaranku.com.interfaces.HttpPoleHandler;
import com.solrerio.siaranku.com.interfaces.KeyboardListener;
import com.solrerio.siaranku.com.models.ClassChat;
import com.solrerio.siaranku.com.models.ClassEmo;
import com.solrerio.siaranku.com.models.ClassRoom;
import com.solrerio.siaranku.com.models.ClassRq;
import com.solrerio.siaranku.com.models.ClassSpender;
import com.solrerio.siaranku.com.models.ClassViewer;
import com.solrerio.siaranku.com.models.ClassVipListener;
import com.solrerio.siaranku.com.models.Dp;
import com.solrerio.siaranku.com.models.FontBank;
import com.solrerio.siaranku.com.models.HorizontalListView;
import com.solrerio.siaranku.com.models.HttpPole;
import com.solrerio.siaranku.com.models.Md5;
import com.solrerio.siaranku.com.models.OpenAppRate;
import com.solrerio.siaranku.com.models.SizeScreen;
import com.solrerio.siaranku.com.models.SoftkeyboardAssistant;
import com.solrerio.siaranku.com.models.Sorter;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.lanteza.gocoder.sdk.api.WowzaGoCoder;
import com.lanteza.gocoder.sdk.api.android.graphics.WZBitmap;
import com.lanteza.gocoder.sdk.api.android.graphics.WZText;
import com.lanteza.gocoder.sdk.api.configuration.WZMediaConfig;
import com.lanteza.gocoder.sdk.api.devices.WZCamera;
import com.lanteza.gocoder.sdk.api.devices.WZCameraView;
import com.lanteza.gocoder.sdk.api.h264.WZProfileLevel;
import com.lanteza.gocoder.sdk.api.status.WZStatus;

import de.tavendo.autobahn.WebSocket;
import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click, item-click and Google API listener. A single onClick switch on
 * the view id serves every tappable control, and a single onItemClick switch on the parent id
 * serves every list. The Google API callbacks only supply the last known location, which is sent
 * with the stream request.
 */
public class BroadcastS extends CameraActivityBase implements View.OnClickListener, AdapterView.OnItemClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    Activity activity;
    Context context;
    Resources ress;
    public static final String TAG = BroadcastS.class.getSimpleName();
    //resources
    SiarankuConfiguration config;
    /**
     * There is one adapter per spender period: day, week, month and all time. Picking a tab swaps
     * the list to the matching prebuilt adapter instead of reloading data, and updateSpender
     * refreshes all four at once.
     */
    SpdAdapter spdAdapterD;
    SpdAdapter spdAdapterW;
    SpdAdapter spdAdapterM;
    SpdAdapter spdAdapterA;
    VwAdapter adapterVw;
    RqAdapter adapterRq;
    /**
     * Created on the main thread in onCreate, so every delayed step posted through it runs on the
     * UI thread. These steps include the loader dismissal, the socket connect, overlay restores,
     * reconnect retries and the deferred Facebook button update.
     */
    Handler handler;
    Runnable dismissLoader;
    /**
     * Set up by initTimerRefresh on the first RUNNING status. It is cancelled both when the exit
     * dialog is confirmed and in exitRoom, and it is never restarted after that.
     */
    Timer refreshTimer;
    private Runnable reconnectStream;

    //var
    private WZBitmap faceR = null;
    /**
     * Scratch JSON request body shared by every server call. Each caller rebuilds it immediately
     * before posting, so its content is only meaningful right after it is assigned.
     */
    String params = "";
    /**
     * Holds the last raw visitor payload received on the socket; getVisitor hands it to
     * vwr.parsePayload.
     */
    String tempVisitor = "";
    /**
     * Token attached to outgoing chat, kick and request socket messages. It stays empty until
     * joinChat sees a join of user type 2. The reconnect path and exitRoom clear it, so a fresh
     * token is derived after the next join.
     */
    String md5Token = "";
    /**
     * Decides what the dialog's yes button does after the stream is stopped. The value "summary"
     * opens the summary card; any other value, such as "exit", leaves the room straight away.
     */
    String errCode = "";
    String selectedIdVwr = "";

    //side var
    boolean isVplLoad = false;
    boolean isChat = true;
    boolean isStreamConnect = false;
    boolean isStreamError = false;
    /**
     * Set by sendChat for the current message: true only when the text starts with @, has a name
     * and is followed by a space.
     */
    boolean isKeongChat = false;
    boolean PAUSED = false;
    boolean mDetectingFaces = false;
    /**
     * Set by exitRoom. Once it is true, a socket close no longer schedules a reconnect.
     */
    boolean DESTROYED = false;
    /**
     * Raised by the reconnect timer in onClose. While it is set, a socket that reopens ends the
     * broadcast and restarts it through onResume. The next RUNNING status clears it.
     */
    boolean RECONNECT = false;
    /**
     * Set by checkBindFb when a non-empty Facebook token exists. It hides the login path on the
     * share button and enables the automatic feed post after the stream request succeeds.
     */
    boolean isBinded = false;
    /**
     * Tells the Facebook login callback which round it is in. The first success asks for publish
     * permission; the second success shares the link.
     */
    boolean isPublishAction = false;
    boolean isShareFb = false;
    boolean isShareTw = false;
    /**
     * True until the first RUNNING status has built the room overlays, the refresh timer and the
     * socket. A later RUNNING status, such as after a reconnect, skips that setup. exitRoom sets
     * it back to true.
     */
    boolean isInitBroadcast = true;
    /**
     * Request code passed to the system share chooser in shareRoom. Its result reaches
     * onActivityResult like any other result.
     */
    final int SHARE = 1001;
    /**
     * List index of the viewer whose detail card is open. kickVwr removes the entry at this index
     * from the viewer list.
     */
    int posVwrSelected;
    float txSize;
    /**
     * Cell width and height for the viewer strip, each 70 percent of the strip height. setViewSize
     * computes them, and the first loadListVw call uses them.
     */
    int wVisitor,hVisitor;
    int spdLastPosition;
    /**
     * Index of the highlighted request row, or -1 when none is selected. While it is -1 the
     * play/delete button shows a toast instead of calling the server.
     */
    int lastReqPosition = -1;
    int lastFaceIdx = 0;
    /**
     * Screen size from SizeScreen.get. Throughout this class x is used as the width and y as the
     * height for every proportional size.
     */
    Point p;
    /**
     * Row view that was highlighted last, kept so its background can be reset when a different row
     * is picked.
     */
    View prevReqView;
    /**
     * Created in onResume once the SDK and the camera view exist. onTouchEvent feeds it every
     * activity-level touch.
     */
    protected GestureDetectorCompat mAutoFocusDetector = null;

    //broadcast data layout
    RelativeLayout vdFrame;
    RelativeLayout broadRoot;
    LinearLayout lyoutBroadStarMain;
    RelativeLayout lyoutBroadStartRoot;
    LinearLayout lyoutShare;
    ImageView ivHostS,ivLoader;
    EditText edShareTxt;
    ImageButton btnShareFb,btnShareTw,btnClose,btnExitRoom;
    TextView btnYes,btnNo,tvMsgErrDialog;
    //layout visitor botlist
    LinearLayout lyoutVisitor,lyoutNVw;
    LinearLayout btnShowFollowH;
    HorizontalListView LvVw;
    //User Profile
    ImageView ivHost;
    ImageView ivPlus;
    ImageView ivErrDialog;
    TextView tvName;
    //Bot Profile
    TextView tvNBot;
    //layout dialog error
    RelativeLayout errDialogRoot,loader;
    LinearLayout errDialogMain;
    //layout follow H
    LinearLayout detVwMid,detVwMain;
    RelativeLayout detVwRoot,detVwLayoutFollowing;
    FrameLayout detVwHeader;
    ImageView detVwImg,detVwLvl;
    TextView detVwTextName,detVwTextG,detVwTextFn;
    TextView detVwTextGold,detVwTextFans,detVwTextFollower;
    TextView detVwBtnKick;

    //layout chatting
    WebView chatArea;
    FrameLayout lyoutChattingOuter;
    FrameLayout ivChat;
    LinearLayout lyoutChattingInner,lyoutMenu,lyoutChat2,lyoutChat;
    FrameLayout frameChat;
    FrameLayout btnSwitchCam;
    FrameLayout btnVpl;
    FrameLayout btnReq;
    FrameLayout btnFaceR;
    FrameLayout btnShareGolive;
    EditText edChat;
    FrameLayout btnSendC;
    TextView tvSend;
    FrameLayout btnShEmo;
    //layout vpl
    RelativeLayout lyoutVpl;
    LinearLayout lyoutVplMain;
    LinearLayout btnVpl1,btnVpl2,btnVpl3,btnVpl4,btnVpl5;
    ImageView ivVplPos1,ivVplPos2,ivVplPos3,ivVplPos4,ivVplPos5;
    TextView btnTakeVip,tvVplHeader;
    TextView tvVplPos1,tvVplPos2,tvVplPos3,tvVplPos4,tvVplPos5;
    TextView tvVplRk1,tvVplRk2,tvVplRk3,tvVplRk4,tvVplRk5;
    TextView tvTakeVpTtl,tvTakeVpSbTtl,tvTakeVpPrc;
    //facebook
    private CallbackManager callbackManager;
    private AccessTokenTracker accessTokenTracker;
    ShareDialog shareDialog;
    //layout emo
    RelativeLayout lyoutEmo;
    GridView gridEmo;
    TextView btnEmoClose;
    LinearLayout lyoutEmMain;
    //layout request
    RelativeLayout lyoutReqRoot;
    LinearLayout lyoutReqMain;
    ListView LvReqs;
    WebView reqWebview;
    RelativeLayout framePlayDel;
    FrameLayout frameReq;
    TextView tvPlayDel;
    View border;
    //layout spender
    FrameLayout lyoutSpd;
    RelativeLayout btnShSpd;
    TextView tvGd,tvSpdHeader;
    ImageButton btnSpdClose;
    TextView btnSpdD,btnSpdW,btnSpdM,btnSpdA;
    ListView LvSpd;

    //sharing
    RelativeLayout shareStreamRoot;
    LinearLayout shareStreamContent;
    ImageButton shareStreamBtnFb;
    ImageButton shareStreamBtnTw;
    ImageButton shareStreamBtnMore;

    //data
    private ClassChat chatParser;
    private ClassSpender spd;
    /**
     * Viewer shown in the detail card; the card's kick button passes it to kickVwr.
     */
    private ClassViewer vwr, vwrSelected;
    private ClassRoom room;
    private ClassEmo em;
    private ClassRq req;
    /**
     * Request row picked last. Its status chooses the button label and the action sent by
     * toggleReq.
     */
    ClassRq rqSelected;
    private ClassVipListener vpl;
    SiarankuUser userSession;

    private Timer timer;
    /**
     * Created once in onCreate and reused for every connect and reconnect attempt in connectToWS.
     */
    private WebSocketConnection wsInstance;

    //lists
    private Sorter sorter;

    //camera
    private WowzaGoCoder sGoCoderSDK;
    private WZCameraView goCoderCameraView;
    int lastCamActive;
    private WZText mNoFaces;

    //location
    private GoogleApiClient mGoogleApiClient;
    /**
     * Filled by onConnected when a location permission is granted. initGoCoder sends its
     * coordinates, or empty strings when it is null.
     */
    private Location mLastLocation;

    /**
     * Created fresh in each stream-request reply, then read right away to fill mWZBroadcastConfig.
     */
    private StreamData streamData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broadcast_s);

        // context is the application context. It is used for resources, fonts and the model
        // objects, while activity is used for toasts, Glide and dialogs.
        activity = BroadcastS.this;
        context = activity.getApplicationContext();
        ress = context.getResources();

        // Permissions needed for broadcasting
        mRequiredPermissions = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
        };

        reconnectStream = new Runnable() {
            @Override
            public void run() {
                startBroadcast();
            }
        };

        // Each model object is given the application context here. Later refreshes call setContext
        // on them again before parsing new data.
        config = new SiarankuConfiguration(context);
        userSession = new SiarankuUser(context);
        room = new ClassRoom(context);
        spd = new ClassSpender(context);
        req = new ClassRq(context);
        vwr = new ClassViewer(context);
        vpl = new ClassVipListener(context);

        // The Facebook SDK is initialised here and again in initFb, checkBindFb and shareLinkToFb.
        // Each site checks isInitialized first, so initialisation runs only once.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(getApplicationContext());
        }

        // Hides the loading overlay. It is posted 450 ms after the first RUNNING status, just
        // after the socket connect scheduled at 400 ms.
        dismissLoader = new Runnable() {
            @Override
            public void run() {
                loader.setVisibility(View.GONE);
            }
        };

        // The client is built with only the location API; onConnected reads the last known fix
        // once it is connected.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }

        // The emoji catalogue arrives as a serialized intent extra. initGridEmo and the emoji grid
        // click both read em, so the starting intent has to carry it.
        if (getIntent().getExtras() != null) {
            em = (ClassEmo) getIntent().getSerializableExtra(ress.getString(R.string.pass_em));
            Log.d(TAG, "onCreate: em list : " + em.getListEmos().size());
        }

        shareDialog = new ShareDialog(this);
        handler = new Handler();
        sorter = new Sorter();
        // The socket object is created here, before any connection exists. connectToWS checks
        // isConnected on it and reconnects with the same instance.
        wsInstance = new WebSocketConnection();
        chatParser = new ClassChat();

        vdFrame = (RelativeLayout) findViewById(R.id.streamS_vd_frame);
        broadRoot = (RelativeLayout) findViewById(R.id.activity_broadcast_s);

        lyoutBroadStartRoot = (RelativeLayout) findViewById(R.id.broads_lyoutRoot);
        lyoutBroadStarMain = (LinearLayout) findViewById(R.id.broadS_lyoutMain);
        lyoutShare = (LinearLayout) findViewById(R.id.broadS_lyout_shareThought);
        ivHostS = (ImageView) findViewById(R.id.broadS_ivHost);
        btnShareFb = (ImageButton) findViewById(R.id.broadS_shareFB);
        btnShareTw = (ImageButton) findViewById(R.id.broadS_shareTW);
        btnClose = (ImageButton) findViewById(R.id.broadS_btnCLose);
        edShareTxt = (EditText) findViewById(R.id.broadS_edThought);

        lyoutVisitor = (LinearLayout) findViewById(R.id.streamS_lyout_visitor);
        btnShowFollowH = (LinearLayout) findViewById(R.id.streamS_btn_followH);
        lyoutNVw = (LinearLayout) findViewById(R.id.streamS_lyout_nViewer);
        ivHost = (ImageView) findViewById(R.id.streamS_iv_host);
        ivPlus = (ImageView) findViewById(R.id.streamS_iv_plus);
        tvName = (TextView) findViewById(R.id.streamS_tv_host);
        tvNBot = (TextView) findViewById(R.id.streamS_tv_nBot);
        LvVw = (HorizontalListView) findViewById(R.id.streamS_lv_visitor);
        btnExitRoom = (ImageButton) findViewById(R.id.streamS_btnExit);

        // Each control registers this activity as its listener, so every tap ends in onClick,
        // which dispatches on the view id.
        btnShareFb.setOnClickListener(this);
        btnExitRoom.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        // onClick has no case for this start-screen root. The listener only makes the root
        // clickable, so taps on it are consumed and do not reach views underneath.
        lyoutBroadStartRoot.setOnClickListener(this);

        //hide plus button
        ivPlus.setVisibility(View.GONE);

        loader = (RelativeLayout) findViewById(R.id.loader_root);
        ivLoader = (ImageView) findViewById(R.id.loader_img);
        // As with the start-screen root, onClick ignores the loader id. The listener makes the
        // loading overlay swallow taps while it is shown.
        loader.setOnClickListener(this);

        shareStreamRoot = (RelativeLayout) findViewById(R.id.share_stream_root);
        shareStreamContent = (LinearLayout) findViewById(R.id.share_stream_content);
        shareStreamBtnFb = (ImageButton) findViewById(R.id.share_stream_fb);
        shareStreamBtnTw = (ImageButton) findViewById(R.id.share_stream_tw);
        shareStreamBtnMore = (ImageButton) findViewById(R.id.share_stream_more_opt);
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
        // The error dialog root is not handled in onClick either; only its yes and no buttons act.
        errDialogRoot.setOnClickListener(this);
        btnYes.setOnClickListener(this);
        btnNo.setOnClickListener(this);

        detVwRoot = (RelativeLayout) findViewById(R.id.follH_root);
        detVwMain = (LinearLayout) findViewById(R.id.follH_mainLayout);
        detVwHeader = (FrameLayout) findViewById(R.id.follH_lyout_header);
        detVwImg = (ImageView) findViewById(R.id.follH_iv_host);
        detVwTextName = (TextView) findViewById(R.id.follH_tv_name);
        detVwLvl = (ImageView) findViewById(R.id.follH_iv_lvl);
        detVwMid = (LinearLayout) findViewById(R.id.follH_lyout_mid);
        detVwTextG = (TextView) findViewById(R.id.follH_tv_gold);
        detVwTextGold = (TextView) findViewById(R.id.follH_tv_nGold);
        detVwTextFn = (TextView) findViewById(R.id.follH_tv_fans);
        detVwTextFans = (TextView) findViewById(R.id.follH_tv_nFans);
        detVwTextFollower = (TextView) findViewById(R.id.follH_tv_nFollwer);
        detVwBtnKick = (TextView) findViewById(R.id.follH_btn_foll);
        detVwLayoutFollowing = (RelativeLayout) findViewById(R.id.follH_layout_following);
        // Tapping outside the card closes it only in viewer mode; see the follH_root case in
        // onClick.
        detVwRoot.setOnClickListener(this);
        // The card's follow button is restyled as a red kick button. initSummaryDialog relabels it
        // between X Kick and OK depending on the card's mode.
        detVwBtnKick.setBackgroundResource(R.drawable.drw_bg_round_del_req);
        detVwBtnKick.setText("X Kick");
        detVwBtnKick.setTextColor(ContextCompat.getColor(this, R.color.white));
        detVwBtnKick.setOnClickListener(this);

        lyoutChattingOuter = (FrameLayout) findViewById(R.id.streamS_lyout_chatting_outer);
        lyoutChattingInner = (LinearLayout) findViewById(R.id.streamS_lyout_chatting_inner);
        chatArea = (WebView) findViewById(R.id.streamS_chatView);
        lyoutMenu = (LinearLayout) findViewById(R.id.streamS_menu);
        edChat = (EditText) findViewById(R.id.streamS_edChat);
        ivChat = (FrameLayout) findViewById(R.id.streamS_img_chat);
        btnShEmo = (FrameLayout) findViewById(R.id.streamS_btn_showEmo);
        btnSendC = (FrameLayout) findViewById(R.id.streamS_btnSend);
        tvSend = (TextView) findViewById(R.id.streamS_tv_send);
        btnSwitchCam = (FrameLayout) findViewById(R.id.streamS_btn_switchCam);
        btnVpl = (FrameLayout) findViewById(R.id.streamS_btn_vpl);
        btnReq = (FrameLayout) findViewById(R.id.streamS_btn_req);
        btnFaceR = (FrameLayout) findViewById(R.id.streamS_btnFaceRecognition);
        btnShareGolive = (FrameLayout) findViewById(R.id.streamS_btnShare_Golive);
        lyoutChat = (LinearLayout) findViewById(R.id.streamS_lyout_chat);
        lyoutChat2 = (LinearLayout) findViewById(R.id.streamS_lyout_chat2);
        frameChat = (FrameLayout) findViewById(R.id.streamS_frame_chat);
        ivChat.setOnClickListener(this);
        btnSendC.setOnClickListener(this);
        btnVpl.setOnClickListener(this);
        btnReq.setOnClickListener(this);
        btnShareGolive.setOnClickListener(this);
        btnShEmo.setOnClickListener(this);
        btnFaceR.setOnClickListener(this);


        lyoutEmo = (RelativeLayout) findViewById(R.id.emo_root);
        gridEmo = (GridView) findViewById(R.id.emo_grid);
        btnEmoClose = (TextView) findViewById(R.id.emo_btnClose);
        lyoutEmMain = (LinearLayout) findViewById(R.id.emo_lyout_main);
        btnEmoClose.setOnClickListener(this);
        // Emoji taps reach onItemClick through the emo_grid case. initGridEmo sets the same
        // listener again when it creates the adapter.
        gridEmo.setOnItemClickListener(this);

        lyoutReqRoot = (RelativeLayout) findViewById(R.id.req_root);
        lyoutReqMain = (LinearLayout) findViewById(R.id.req_mainLayout);
        LvReqs = (ListView) findViewById(R.id.req_lv_req);
        reqWebview = (WebView) findViewById(R.id.req_webview);
        framePlayDel = (RelativeLayout) findViewById(R.id.req_frame_playDel);
        frameReq = (FrameLayout) findViewById(R.id.req_frame_req);
        tvPlayDel = (TextView) findViewById(R.id.req_tv_playdel);
        border = findViewById(R.id.req_border);
        // The request overlay starts with its webview and request frame hidden. setViewSize later
        // shows the list, the border and the play/delete bar.
        reqWebview.setVisibility(View.GONE);
        frameReq.setVisibility(View.GONE);
        tvPlayDel.setOnClickListener(this);
        lyoutReqRoot.setOnClickListener(this);
        LvReqs.setOnItemClickListener(this);


        lyoutVpl = (RelativeLayout) findViewById(R.id.vpl_root);
        lyoutVplMain = (LinearLayout) findViewById(R.id.vpl_mainLayout);
        btnVpl1 = (LinearLayout) findViewById(R.id.vpl_btn_pos1);
        btnVpl2 = (LinearLayout) findViewById(R.id.vpl_btn_pos2);
        btnVpl3 = (LinearLayout) findViewById(R.id.vpl_btn_pos3);
        btnVpl4 = (LinearLayout) findViewById(R.id.vpl_btn_pos4);
        btnVpl5 = (LinearLayout) findViewById(R.id.vpl_btn_pos5);
        ivVplPos1 = (ImageView) findViewById(R.id.vpl_iv_pos1);
        ivVplPos2 = (ImageView) findViewById(R.id.vpl_iv_pos2);
        ivVplPos3 = (ImageView) findViewById(R.id.vpl_iv_pos3);
        ivVplPos4 = (ImageView) findViewById(R.id.vpl_iv_pos4);
        ivVplPos5 = (ImageView) findViewById(R.id.vpl_iv_pos5);
        btnTakeVip = (TextView) findViewById(R.id.vplEv_btn_take);
        tvVplRk1 = (TextView) findViewById(R.id.vpl_tv_rank1);
        tvVplRk2 = (TextView) findViewById(R.id.vpl_tv_rank2);
        tvVplRk3 = (TextView) findViewById(R.id.vpl_tv_rank3);
        tvVplRk4 = (TextView) findViewById(R.id.vpl_tv_rank4);
        tvVplRk5 = (TextView) findViewById(R.id.vpl_tv_rank5);
        tvVplHeader = (TextView) findViewById(R.id.vpl_tv_header);
        tvVplPos1 = (TextView) findViewById(R.id.vpl_tv_pos1);
        tvVplPos2 = (TextView) findViewById(R.id.vpl_tv_pos2);
        tvVplPos3 = (TextView) findViewById(R.id.vpl_tv_pos3);
        tvVplPos4 = (TextView) findViewById(R.id.vpl_tv_pos4);
        tvVplPos5 = (TextView) findViewById(R.id.vpl_tv_pos5);
        tvTakeVpTtl = (TextView) findViewById(R.id.vplEv_tv_title);
        tvTakeVpSbTtl = (TextView) findViewById(R.id.vplEv_tv_sbtitle);
        tvTakeVpPrc = (TextView) findViewById(R.id.vplEv_tv_price);

        // Bold and regular fonts from FontBank are applied to the VIP overlay's header, buttons,
        // names and ranks.
        btnTakeVip.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_b)));
        tvVplHeader.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_b)));
        tvVplRk1.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        tvVplRk2.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        tvVplRk3.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        tvVplRk4.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        tvVplRk5.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        tvVplPos1.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        tvVplPos2.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        tvVplPos3.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        tvVplPos4.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        tvVplPos5.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        tvTakeVpTtl.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        tvTakeVpSbTtl.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        tvTakeVpPrc.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));

        // The seat buttons and the take-VIP button register click handling, but onClick has no
        // case for their ids, so taps on them are consumed without action.
        btnVpl1.setOnClickListener(this);
        btnVpl2.setOnClickListener(this);
        btnVpl3.setOnClickListener(this);
        btnVpl4.setOnClickListener(this);
        btnVpl5.setOnClickListener(this);
        btnTakeVip.setOnClickListener(this);
        lyoutVpl.setOnClickListener(this);


        lyoutSpd = (FrameLayout) findViewById(R.id.spender_root);
        btnShSpd = (RelativeLayout) findViewById(R.id.streamS_btn_spd);
        tvGd = (TextView) findViewById(R.id.streamS_tv_gold);
        tvSpdHeader = (TextView) findViewById(R.id.spender_tv_header);
        btnSpdClose = (ImageButton) findViewById(R.id.spender_btnClose);
        btnSpdD = (TextView) findViewById(R.id.spender_btnDay);
        btnSpdW = (TextView) findViewById(R.id.spender_btnWeek);
        btnSpdM = (TextView) findViewById(R.id.spender_btnMonth);
        btnSpdA = (TextView) findViewById(R.id.spender_btnAll);
        LvSpd = (ListView) findViewById(R.id.spender_lv);
        // The spender button opens the spender overlay; the close button and the four period tabs
        // are handled in onClick.
        btnShSpd.setOnClickListener(this);
        btnSpdClose.setOnClickListener(this);
        btnSpdD.setOnClickListener(this);
        btnSpdW.setOnClickListener(this);
        btnSpdM.setOnClickListener(this);
        btnSpdA.setOnClickListener(this);

        // Order matters here. initFb creates the callback manager that onActivityResult needs, and
        // setViewSize fills p, wVisitor, hVisitor and txSize, which the first RUNNING status
        // passes to the overlay builders.
        initFb();
        checkBindFb();
        initStart();

        setViewSize();
        initLoader();
        initChatArea();
    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
        // The autofocus detector is created once, the first time both the SDK and the camera view
        // exist. The camera is switched to continuous focus only if it reports that capability.
        if (sGocoderSDK != null && mWZCameraView != null) {
            // Create a gesture detector to handle onTouch messages
            if (mAutoFocusDetector == null) {
                mAutoFocusDetector = new GestureDetectorCompat(this, new AutoFocusListener(this, mWZCameraView));

                WZCamera activeCamera = mWZCameraView.getCamera();
                if (activeCamera != null && activeCamera.hasCapability(WZCamera.FOCUS_MODE_CONTINUOUS)) {
                    activeCamera.setFocusMode(WZCamera.FOCUS_MODE_CONTINUOUS);
                }
            }
        }
        Log.d(TAG, "onResume: " + getBroadcast().getStatus().toString());

        // Restarts a stream that has gone idle, but only after initGoCoder has finished its server
        // round trip and raised mGoCoderReady. The reconnect path in onOpen also reaches here by
        // calling onResume directly. The exit dialog nulls sGocoderSDK, which stops this restart
        // after the host has chosen to leave.
        if (sGocoderSDK != null && getBroadcast().getStatus().isIdle() && mGoCoderReady) {
            startBroadcast();
            Toast.makeText(activity, "Reconnecting", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from both the system share chooser and the Facebook login flow arrive here and
        // are passed to callbackManager.
        super.onActivityResult(requestCode, resultCode, data);
        // the Facebook sign-in answers here; its callback (initFb) fires only when passed on
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Switches between front and back cameras on the base class's camera view, then turns on
     * continuous focus if the new camera supports it.
     */
    public void onSwitchcamera(View v) {
        if (mWZCameraView != null) {
            WZCamera newCamera = mWZCameraView.switchCamera();

            // Enable continuous auto-focus (if supported by the camera)
            if (newCamera != null && newCamera.hasCapability(WZCamera.FOCUS_MODE_CONTINUOUS))
                newCamera.setFocusMode(WZCamera.FOCUS_MODE_CONTINUOUS);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each touch that reaches the activity goes to the autofocus detector first, then on to
        // the default handling, whose result is returned.
        if (mAutoFocusDetector != null) {
            mAutoFocusDetector.onTouchEvent(event);
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected boolean syncUIControlState() {
        // The base class decides whether controls are disabled, and this override returns that
        // decision unchanged.
        boolean disableControls = super.syncUIControlState();

        if (!disableControls) {
            // Determine if the camera preview is active and does it have more than one camera
            boolean cameraPreviewing = getBroadcastConfig().isVideoEnabled() && mWZCameraView.getCameras().length > 0;

            // Determine if the broadcast is currently active
            boolean broadcastActive = getBroadcast().getStatus().isRunning();

            if (cameraPreviewing) {
                WZCamera activeCamera = mWZCameraView.getCamera();
            }
        }

        return disableControls;
    }

    @Override
    public void onBackPressed() {

        // Back closes the topmost overlay in this order: share sheet, VIP seats, detail card,
        // requests, spenders. Only when none is open does it ask to stop broadcasting.
        if (shareStreamRoot.getVisibility() == View.VISIBLE) {
            hideLayoutShare();
        } else if (lyoutVpl.getVisibility() == View.VISIBLE) {
            hideVpltLyt();
        } else if (detVwRoot.getVisibility() == View.VISIBLE) {
            // Back closes the detail card only in viewer mode. In summary mode the following
            // section is hidden, so back does nothing and the OK button is the way out.
            if (detVwLayoutFollowing.getVisibility() == View.VISIBLE) {
                detVwRoot.setVisibility(View.GONE);
            }
        } else if (lyoutReqRoot.getVisibility() == View.VISIBLE) {
            hideReqLyt();
        } else if (lyoutSpd.getVisibility() == View.VISIBLE) {
            hideSpdLyt();
        } else {
            // While the start screen is still visible the stream has not reached RUNNING, so
            // confirming just leaves; after that, confirming shows the summary first.
            if (lyoutBroadStartRoot.getVisibility() == View.VISIBLE) {
                errCode = "exit";
            } else {
                errCode = "summary";
            }
            // The confirmation text is set before the dialog is shown; the yes handler then acts
            // on errCode.
            tvMsgErrDialog.setText("Anda akan berhenti siaran.");
            errDialogRoot.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.streamS_btnExit:
                // The in-room exit button always asks for the summary path, unlike the start
                // screen's close button, which uses exit.
                errCode = "summary";
                tvMsgErrDialog.setText("Anda akan berhenti siaran.");
                errDialogRoot.setVisibility(View.VISIBLE);
                break;
            case R.id.streamS_btn_spd:
                showSpdLyt();
                break;
            case R.id.streamS_btn_switchCam:
                lastCamActive = goCoderCameraView.switchCamera().getCameraId();
                goCoderCameraView.setCamera(lastCamActive);
                goCoderCameraView.startPreview();
                break;
            case R.id.streamS_btn_vpl:
                showVplLyt();
                break;
            case R.id.streamS_btn_req:
                showReqLyt();
                break;
            case R.id.streamS_btn_showEmo:
                showEmLyt();
                break;
            case R.id.streamS_img_chat:
                openKeyboard();
                break;
            case R.id.streamS_btnSend:
                // Sending needs a connected socket and text that is not blank after trimming. The
                // untrimmed text is sent, and the field is cleared only after a send.
                if (wsInstance != null && wsInstance.isConnected()) {
                    if (!edChat.getText().toString().trim().equals("")) {
                        sendChatToWs(edChat.getText().toString());
                        edChat.setText("");
                    }
                }
                break;
            case R.id.streamS_btnShare_Golive:
                showLayoutShare();
                break;
            case R.id.broadS_shareFB:
                // Only an unbound user starts a Facebook login, asking first for read permissions.
                // initFb's callback then follows with a second login for publish permission.
                if (!isBinded) {
                    LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
                }
                break;
            case R.id.broadS_btnCLose:
                // The close button on the start screen leaves without a summary, since no
                // broadcast is running yet.
                errCode = "exit";
                tvMsgErrDialog.setText("Anda akan berhenti siaran.");
                errDialogRoot.setVisibility(View.VISIBLE);
                break;
            case R.id.emo_btnClose:
                hideEmLyt();
                break;
            case R.id.errDialog_btn_yes:

                // Stops a running stream and nulls the SDK reference, which keeps onResume from
                // restarting it. The refresh timer is cancelled before either exit path runs.
                if (sGocoderSDK != null && getBroadcast().getStatus().isRunning()) {
                    Log.d(TAG, "onClick: end broadcast");
                    endBroadcast(false);
                    sGocoderSDK = null;
                }
                if (refreshTimer != null) {
                    Log.d(TAG, "onClick: refresh timer canceled");
                    refreshTimer.cancel();
                }

                // errCode picks the path: summary hides the dialog and asks the server for the
                // summary card; any other value hides it and leaves the room.
                switch (errCode) {
                    case "summary":
                        errDialogRoot.setVisibility(View.GONE);
                        showSummaryDialog();
                        break;
                    default:
                        errDialogRoot.setVisibility(View.GONE);
                        exitRoom();
                        break;
                }
                break;
            case R.id.errDialog_btn_no:
                errDialogRoot.setVisibility(View.GONE);
                break;
            case R.id.follH_root:
                // A tap on the card's backdrop closes it only in viewer mode, the same rule back
                // uses.
                if (detVwLayoutFollowing.getVisibility() == View.VISIBLE) {
                    detVwRoot.setVisibility(View.GONE);
                }
                break;
            case R.id.follH_btn_foll:
                // The same button kicks the shown viewer in viewer mode and acts as the summary's
                // OK, which leaves the room.
                if (detVwLayoutFollowing.getVisibility() == View.VISIBLE) {
                    kickVwr(vwrSelected);
                } else {
                    exitRoom();
                }
                break;
            case R.id.req_root:
                hideReqLyt();
                break;
            case R.id.req_tv_playdel:
                // Acts only when a row is highlighted. Status 1 sends the delete action, status 2
                // the play action, and any other status the accept action; these match the labels
                // set in onItemClick.
                if (lastReqPosition != -1) {
                    if (rqSelected.getStt().equals("1")) {
                        toggleReq(ress.getString(R.string.rq_mde_d));
                    } else if (rqSelected.getStt().equals("2")) {
                        toggleReq(ress.getString(R.string.rq_mde_p));
                    } else {
                        toggleReq(ress.getString(R.string.rq_mde_a));
                    }
                } else {
                    Toast.makeText(activity, "pilih request.", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.share_stream_root:
                hideLayoutShare();
                break;
            case R.id.share_stream_fb:
                // Opens the Facebook share dialog with a link made of a fixed site address
                // followed by room.getNme(). The two flags record which network was used last.
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    isShareFb = true;
                    isShareTw = false;
                    String link = "http://www.broadcast-site.example/" + room.getNme();
                    Log.d(TAG, "onClick: link share fb : " + link);
                    ShareLinkContent linkContent = new ShareLinkContent.Builder()
                            .setContentUrl(Uri.parse(link))
                            .setContentDescription(
                                    ""
                            )
                            .build();

                    shareDialog.show(linkContent);
                }
                break;
            case R.id.share_stream_tw:
                // Builds a tweet from the room's share text and the host picture URL, which is the
                // image base URL plus room.getPc().
                isShareTw = true;
                isShareFb = false;
                TweetComposer.Builder builder = null;
                builder = new TweetComposer.Builder(this)
                        .text(room.getShrTxt())
                        .image(Uri.parse(config.getImgBcUrl() + room.getPc()));
                builder.show();
                break;
            case R.id.share_stream_more_opt:
                // Falls back to the system share sheet with the plain share text.
                shareRoom();
                break;
            case R.id.spender_btnClose:
                hideSpdLyt();
                break;
            case R.id.spender_btnDay:
                // Each tab resets all four labels to the inactive colour, highlights itself and
                // swaps in its prebuilt adapter. It then disables itself through
                // setSpdLastPosition, so the active tab cannot be tapped again.
                deselectSpd();
                btnSpdD.setTextColor(ContextCompat.getColor(activity, R.color.black));
                LvSpd.setAdapter(spdAdapterD);
                setSpdLastPosition(0);
                break;
            case R.id.spender_btnWeek:
                deselectSpd();
                btnSpdW.setTextColor(ContextCompat.getColor(activity, R.color.black));
                LvSpd.setAdapter(spdAdapterW);
                setSpdLastPosition(1);
                break;
            case R.id.spender_btnMonth:
                deselectSpd();
                btnSpdM.setTextColor(ContextCompat.getColor(activity, R.color.black));
                LvSpd.setAdapter(spdAdapterM);
                setSpdLastPosition(2);
                break;
            case R.id.spender_btnAll:
                deselectSpd();
                btnSpdA.setTextColor(ContextCompat.getColor(activity, R.color.black));
                LvSpd.setAdapter(spdAdapterA);
                setSpdLastPosition(3);
                break;
            case R.id.vpl_root:
                hideVpltLyt();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dispatches on the list that was tapped. The spender list also registers this listener
        // but has no case here, so its row taps do nothing.
        switch (parent.getId()) {
            case R.id.streamS_lv_visitor:
                Log.d(TAG, "onItemClick: visitor ID " + vwr.getListVws().get(position).getId());
                // Stores both the viewer and its index. kickVwr later removes whatever entry sits
                // at this index.
                vwrSelected = vwr.getListVws().get(position);
                posVwrSelected = position;
                initDetailVisitor(vwrSelected);
                break;
            case R.id.emo_grid:
                // Appends the emoji id, wrapped in the oTag and cTag strings, to whatever is typed
                // and sends it as one chat message. The grid is disabled until showEmLyt enables
                // it again, so further taps before then are ignored.
                ClassEmo itemE = em.getListEmos().get(position);
                if (wsInstance != null && wsInstance.isConnected()) {
                    sendChatToWs(edChat.getText().toString() + ress.getString(R.string.oTag) + itemE.getId() + ress.getString(R.string.cTag));
                }
                gridEmo.setEnabled(false);
                hideEmLyt();
                edChat.setText("");
                break;
            case R.id.req_lv_req:
                rqSelected = req.getListReqs().get(position);
                // Tapping a new row highlights it and resets the previous one; tapping the
                // highlighted row again clears the selection. Example: tap row 2 and
                // lastReqPosition becomes 2; tap row 5 and row 2 is reset, row 5 highlighted,
                // lastReqPosition 5; tap row 5 again and it becomes -1.
                if (position != lastReqPosition) {
                    if (prevReqView == null) {
                        prevReqView = view;
                        view.setBackgroundResource(R.drawable.drw_gift_selected);
                    } else {
                        prevReqView.setBackgroundResource(R.color.bg_vpl);
                        view.setBackgroundResource(R.drawable.drw_gift_selected);
                        prevReqView = view;
                    }
                    lastReqPosition = position;
                } else {
                    view.setBackgroundResource(R.color.bg_vpl);
                    lastReqPosition = -1;
                }

                // The button label follows the tapped row's status even when the tap just cleared
                // the selection: status 1 shows Delete, status 2 shows Play, and any other status
                // shows Accept.
                if (rqSelected.getStt().equals("1")) {
                    uiDelReq();
                } else if (rqSelected.getStt().equals("2")) {
                    uiPlayReq();
                } else {
                    uiAccReq();
                }
                break;
        }
    }

    //gocoder

    @Override
    public void onCameraReady() {
        // The stream request is sent once the camera is ready, because initGoCoder reads the
        // active camera's supported configs. The base class is told afterwards.
        initGoCoder();
        super.onCameraReady();
    }

    @Override
    public void onWZStatus(final WZStatus wzStatus) {
        super.onWZStatus(wzStatus);

        // Status callbacks are re-posted to the main Looper, because the branches below change
        // views and show toasts.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Ready keeps the screen on and stores the current broadcast config in the default
                // shared preferences.
                if (wzStatus.isReady()) {
                    Log.d(TAG, "onWZStatus: Ready");
                    // Keep the screen on while broadcasting
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                    // Store the current configuration
                    ConfigPrefs.storeAutoCompleteHostConfig(PreferenceManager.getDefaultSharedPreferences(BroadcastS.this), mWZBroadcastConfig);
                } else if (wzStatus.isIdle()) {
                    Log.d(TAG, "onWZStatus: IDLE");
                } else if (wzStatus.isRunning()) {
                    // RUNNING hides the start screen and clears any pending reconnect flag.
                    Log.d(TAG, "onWZStatus: RUNNING");
                    Toast.makeText(activity, "Connected", Toast.LENGTH_SHORT).show();
                    lyoutBroadStartRoot.setVisibility(View.GONE);

                    if (RECONNECT) {
                        RECONNECT = false;
                    }
                    // The first RUNNING builds the whole room in one pass: the profile, VIP seats,
                    // viewer strip, spenders, emoji grid, requests, chat and refresh timer. The
                    // socket connects 400 ms later, after loadListVw has created the viewer
                    // adapter that visitor messages update.
                    if (isInitBroadcast) {
                        initRoom();
                        initVpl();
                        loadListVw(wVisitor, hVisitor, txSize);
                        initSpender(p);
                        initGridEmo(p);
                        initReq(p);
                        showChatting();
                        initTimerRefresh();
                        handler.postDelayed(dismissLoader, 450);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                connectToWS();
                            }
                        }, 400);

                        // Later RUNNING statuses, such as after a reconnect, skip all of the setup
                        // above.
                        isInitBroadcast = false;
                    }
                } else if (wzStatus.isPaused()) {
                    Log.d(TAG, "onWZStatus: PAUSED");
                } else if (wzStatus.isStarting()) {
                    Log.d(TAG, "onWZStatus: STARTING");
                    Toast.makeText(activity, "Connecting", Toast.LENGTH_SHORT).show();
                } else if (wzStatus.isStopping()) {
                    Log.d(TAG, "onWZStatus: STOPING");
                }
                Log.d(TAG, wzStatus.toString());
            }
        });
    }

    @Override
    public void onWZError(final WZStatus wzStatus){
        // Any encoder error ends the session through exitRoom, with no retry.
        super.onWZError(wzStatus);
        Log.d(TAG, "onWZError: ");
        exitRoom();
    }


    //gmaps api
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Reading the location needs either fine or coarse permission. Without one, mLastLocation
        // stays null and the stream request sends empty coordinates.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            Log.d(TAG, "onConnected: gooogle on connect");

            if (mLastLocation != null) {
                Log.d(TAG, "onConnected: mLast location not null");
                Log.d(TAG, "onConnected: latitude : " + mLastLocation.getLatitude());
                Log.d(TAG, "onConnected: lengitude : " + mLastLocation.getLongitude());
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }


    /**
     * Sizes every overlay from the screen size, using integer percentages that truncate. On a 1080
     * by 1920 screen the host picture on the start card is 1080*32/100 = 345 px square.
     */
    private void setViewSize() {
        p = SizeScreen.get(context);

        FrameLayout.LayoutParams paramsVdFrame = (FrameLayout.LayoutParams) vdFrame.getLayoutParams();
        paramsVdFrame.height = p.y;
        paramsVdFrame.width = p.x;

        RelativeLayout.LayoutParams paramsBroadMain = (RelativeLayout.LayoutParams) lyoutBroadStarMain.getLayoutParams();
        // The start card sits 62 percent of the width from the top with 18 percent side margins;
        // at 1080 px wide that is 669 px on top and 194 px on each side.
        paramsBroadMain.topMargin = (p.x * 62 / 100);
        paramsBroadMain.rightMargin = (p.x * 18 / 100);
        paramsBroadMain.leftMargin = (p.x * 18 / 100);
        lyoutBroadStartRoot.setVisibility(View.VISIBLE);

        LinearLayout.LayoutParams paramsIvHostSt = (LinearLayout.LayoutParams) ivHostS.getLayoutParams();
        paramsIvHostSt.width = (p.x * 32 / 100);
        paramsIvHostSt.height = paramsIvHostSt.width;

        LinearLayout.LayoutParams paramsEdShare = (LinearLayout.LayoutParams) edShareTxt.getLayoutParams();
        paramsEdShare.topMargin = (p.x * 6 / 100);
        paramsEdShare.bottomMargin = (p.x * 4 / 100);
        paramsEdShare.height = p.x * 11 / 100;

        LinearLayout.LayoutParams paramsLyoutShare = (LinearLayout.LayoutParams) lyoutShare.getLayoutParams();
        paramsLyoutShare.width = (LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsLyoutShare.height = p.x * 11 / 100;

        LinearLayout.LayoutParams paramsBtnSTW = (LinearLayout.LayoutParams) btnShareTw.getLayoutParams();
        paramsBtnSTW.width = p.x * 10 / 100;
        paramsBtnSTW.height = paramsBtnSTW.width;

        RelativeLayout.LayoutParams paramsBtnClose = (RelativeLayout.LayoutParams) btnClose.getLayoutParams();
        paramsBtnClose.width = p.x * 12 / 100;
        paramsBtnClose.height = p.x * 12 / 100;

        FrameLayout.LayoutParams paramsVs = (FrameLayout.LayoutParams) lyoutVisitor.getLayoutParams();
        paramsVs.height = (FrameLayout.LayoutParams.WRAP_CONTENT);
        // The percentage is computed in double and then cast: 1080*1.5/100 = 16.2, which becomes
        // 16 px.
        paramsVs.topMargin = (int) (p.x * 1.5 / 100);
        paramsVs.leftMargin = p.x * 2 / 100;

        LinearLayout.LayoutParams paramsBtnFoll = (LinearLayout.LayoutParams) btnShowFollowH.getLayoutParams();
        paramsBtnFoll.height = p.x * 11 / 100;
        paramsBtnFoll.width = p.x * 32 / 100;

        LinearLayout.LayoutParams paramsIvHost = (LinearLayout.LayoutParams) ivHost.getLayoutParams();
        paramsIvHost.height = p.x * 11 / 100;
        paramsIvHost.width = p.x * 11 / 100;

        LinearLayout.LayoutParams paramsLvVw = (LinearLayout.LayoutParams) LvVw.getLayoutParams();
        paramsLvVw.height = p.x * 15 / 100;

        RelativeLayout.LayoutParams paramsdetVwMain = (RelativeLayout.LayoutParams) detVwMain.getLayoutParams();
        paramsdetVwMain.width = p.x * 80 / 100;

        LinearLayout.LayoutParams paramsFollHHd = (LinearLayout.LayoutParams) detVwHeader.getLayoutParams();
        paramsFollHHd.height = p.x * 25 / 100;

        LinearLayout.LayoutParams paramsIvFollH = (LinearLayout.LayoutParams) detVwImg.getLayoutParams();
        paramsIvFollH.height = p.x * 22 / 100;
        paramsIvFollH.width = p.x * 22 / 100;

        LinearLayout.LayoutParams paramsbtnFoll = (LinearLayout.LayoutParams) detVwBtnKick.getLayoutParams();
        paramsbtnFoll.height = p.x * 8 / 100;

        LinearLayout.LayoutParams paramsFollHMd = (LinearLayout.LayoutParams) detVwMid.getLayoutParams();
        paramsFollHMd.height = p.x * 18 / 100;

        RelativeLayout.LayoutParams paramsIvLoader = (RelativeLayout.LayoutParams) ivLoader.getLayoutParams();
        paramsIvLoader.width = p.x * 40 / 100;
        paramsIvLoader.height = p.x * 40 / 100;

        RelativeLayout.LayoutParams paramsLayoutShare = (RelativeLayout.LayoutParams) shareStreamContent.getLayoutParams();
        paramsLayoutShare.height = p.y * 10 / 100;

        RelativeLayout.LayoutParams paramsErrMain = (RelativeLayout.LayoutParams) errDialogMain.getLayoutParams();
        paramsErrMain.width = p.x * 65 / 100;

        RelativeLayout.LayoutParams paramsTvErr = (RelativeLayout.LayoutParams) tvMsgErrDialog.getLayoutParams();
        paramsTvErr.height = p.x * 25 / 100;

        RelativeLayout.LayoutParams paramsIvErr = (RelativeLayout.LayoutParams) ivErrDialog.getLayoutParams();
        paramsIvErr.width = p.x * 8 / 100;
        paramsIvErr.height = p.x * 8 / 100;

        RelativeLayout.LayoutParams paramsChatting = (RelativeLayout.LayoutParams) lyoutChattingOuter.getLayoutParams();
        // The chat block is 52 percent of the height, and its parts below are percentages of that
        // figure. At 1920 px the block is 998 px, the message area 88 percent (878 px), the input
        // row 12 percent (119 px) and the input frame 14 percent (139 px).
        paramsChatting.height = (p.y * 52 / 100);
        paramsChatting.leftMargin = (p.x * 2 / 100);
        paramsChatting.rightMargin = (p.x * 2 / 100);

        LinearLayout.LayoutParams paramsInnerChat = (LinearLayout.LayoutParams) lyoutChattingInner.getLayoutParams();
        paramsInnerChat.height = (paramsChatting.height * 88 / 100);

        LinearLayout.LayoutParams paramsChat = (LinearLayout.LayoutParams) lyoutChat.getLayoutParams();
        paramsChat.height = (paramsChatting.height * 12 / 100);

        RelativeLayout.LayoutParams paramsFChat = (RelativeLayout.LayoutParams) frameChat.getLayoutParams();
        paramsFChat.height = (paramsChatting.height * 14 / 100);

        LinearLayout.LayoutParams paramsMenu = (LinearLayout.LayoutParams) lyoutMenu.getLayoutParams();
        paramsMenu.height = (p.y * 32 / 100);


        // The emoji and VIP roots take 85 percent of the height and the full width; their inner
        // panels take 53 and 29 percent of the height.
        ViewGroup.LayoutParams paramsEmRoot = lyoutEmo.getLayoutParams();
        paramsEmRoot.height = (p.y * 85 / 100);
        paramsEmRoot.width = (p.x);

        RelativeLayout.LayoutParams paramsEmo = (RelativeLayout.LayoutParams) lyoutEmMain.getLayoutParams();
        paramsEmo.height = (p.y * 53 / 100);
        paramsEmo.width = (p.x);

        LinearLayout.LayoutParams paramsEmClose = (LinearLayout.LayoutParams) btnEmoClose.getLayoutParams();
        paramsEmClose.width = p.x;
        paramsEmClose.height = (p.x * 8 / 100);

        RelativeLayout.LayoutParams paramsReqMn = (RelativeLayout.LayoutParams) lyoutReqMain.getLayoutParams();
        paramsReqMn.height = p.y * 42 / 100;
        paramsReqMn.width = p.x;

        RelativeLayout.LayoutParams paramsPlayDel = (RelativeLayout.LayoutParams) tvPlayDel.getLayoutParams();
        paramsPlayDel.height = p.x * 12 / 100;
        paramsPlayDel.width = p.x * 70 / 100;

        LinearLayout.LayoutParams paramsFPD = (LinearLayout.LayoutParams) framePlayDel.getLayoutParams();
        paramsFPD.height = p.x * 20 / 100;
        paramsFPD.width = p.x;

        // The request list, its border and the play/delete bar are shown here, while onCreate hid
        // the webview and the request frame.
        border.setVisibility(View.VISIBLE);
        LvReqs.setVisibility(View.VISIBLE);
        framePlayDel.setVisibility(View.VISIBLE);

        ViewGroup.LayoutParams paramsVpl = lyoutVpl.getLayoutParams();
        paramsVpl.height = p.y * 85 / 100;
        paramsVpl.width = p.x;

        RelativeLayout.LayoutParams paramsVplMn = (RelativeLayout.LayoutParams) lyoutVplMain.getLayoutParams();
        paramsVplMn.height = p.y * 29 / 100;
        paramsVplMn.width = p.x;

        LinearLayout.LayoutParams paramsIvPos1 = (LinearLayout.LayoutParams) ivVplPos1.getLayoutParams();
        LinearLayout.LayoutParams paramsIvPos2 = (LinearLayout.LayoutParams) ivVplPos2.getLayoutParams();
        LinearLayout.LayoutParams paramsIvPos3 = (LinearLayout.LayoutParams) ivVplPos3.getLayoutParams();
        LinearLayout.LayoutParams paramsIvPos4 = (LinearLayout.LayoutParams) ivVplPos4.getLayoutParams();
        LinearLayout.LayoutParams paramsIvPos5 = (LinearLayout.LayoutParams) ivVplPos5.getLayoutParams();
        // All five seat pictures share seat 1's size, 18 percent of the width (194 px at 1080
        // wide).
        paramsIvPos1.width = p.x * 18 / 100;
        paramsIvPos1.height = p.x * 18 / 100;
        paramsIvPos2.width = paramsIvPos1.width;
        paramsIvPos2.height = paramsIvPos1.height;
        paramsIvPos3.width = paramsIvPos1.width;
        paramsIvPos3.height = paramsIvPos1.height;
        paramsIvPos4.width = paramsIvPos1.width;
        paramsIvPos4.height = paramsIvPos1.height;
        paramsIvPos5.width = paramsIvPos1.width;
        paramsIvPos5.height = paramsIvPos1.height;

        // Seat name and rank text sizes are Dp.get of 5 percent of the width, divided by 1.75 for
        // names and by 2.0 for ranks.
        float txSizePos = (float) Dp.get(context, p.x * 5 / 100) / 1.75f;
        float txSize2 = (float) Dp.get(context, p.x * 5 / 100) / 2.0f;
        tvVplPos1.setTextSize(txSizePos);
        tvVplPos2.setTextSize(txSizePos);
        tvVplPos3.setTextSize(txSizePos);
        tvVplPos4.setTextSize(txSizePos);
        tvVplPos5.setTextSize(txSizePos);
        tvVplRk1.setTextSize(txSize2);
        tvVplRk2.setTextSize(txSize2);
        tvVplRk3.setTextSize(txSize2);
        tvVplRk4.setTextSize(txSize2);
        tvVplRk5.setTextSize(txSize2);

        FrameLayout.LayoutParams paramsBtnSpd = (FrameLayout.LayoutParams) btnShSpd.getLayoutParams();
        // The spender button sits below the viewer strip: the host block height plus 2.5 percent
        // of the width. At 1080 px that is 118 + 27 = 145 px.
        paramsBtnSpd.topMargin = (paramsBtnFoll.height + (int) (p.x * 2.5 / 100));
        paramsBtnSpd.leftMargin = p.x * 2 / 100;

        // txSize is Dp.get of 3 percent of the width divided by 1.2. It is handed to the viewer
        // adapter for its text.
        txSize = (float) Dp.get(context, p.x * 3 / 100);
        txSize = txSize / 1.2f;

        // Viewer cells are 70 percent of the strip height, which is 15 percent of the width. At
        // 1080 px wide: 162 px strip and 113 px cells.
        wVisitor = paramsLvVw.height * 70 / 100;
        hVisitor = paramsLvVw.height * 70 / 100;
    }

    /**
     * Sends the stream-start request with the camera's supported sizes and the last location, then
     * copies the server's stream settings into mWZBroadcastConfig and marks the encoder ready.
     */
    private void initGoCoder() {
        String longtitude = "";
        String latitude = "";
        String resolusi = "";
        // Builds a bracketed list in which each size is wrapped in backslash-escaped quotes,
        // because the whole list is later placed inside the quoted device_res value. Two configs A
        // and B give [\"A\",\"B\"]; no configs give [].
        resolusi += "[";
        WZMediaConfig[] goCoderConf = mWZCameraView.getCamera().getSupportedConfigs();
        for (int i = 0; i < goCoderConf.length; i++) {
            Log.d(TAG, "onCreate: WZMediaConfig " + i + ": " + goCoderConf[i].getVideoFrameSize());
            resolusi += "\\\"" + goCoderConf[i].getVideoFrameSize() + "\\\"";
            if (i != goCoderConf.length - 1) {
                resolusi += ",";
            }
        }
        resolusi += "]";

        // Coordinates are sent as text and stay empty when no fix is known.
        if (mLastLocation != null) {
            longtitude = mLastLocation.getLongitude() + "";
            latitude = mLastLocation.getLatitude() + "";
        }
        Log.d(TAG, "initGoCoder: resolusi : " + resolusi);
        Log.d(TAG, "initGoCoder: resolusi : " + resolusi);
        // Only the host's status text goes through JSONObject.quote. The other values are placed
        // between quotes as they stand, and device_res carries the pre-escaped list.
        params = "{" +
                "\"mode\":\"" + ress.getString(R.string.mode_a20) + "\"," +
                "\"sid\":\"" + config.getSd() + "\"," +
                "\"uid\":\"" + userSession.getUsID() + "\"," +
                "\"token\":\"" + userSession.getUsTN() + "\"," +
                "\"status\":" + JSONObject.quote(edShareTxt.getText().toString()) + "," +
                "\"lang\":\"" + config.getLang() + "\"," +
                "\"device_id\":\"" + Build.MODEL + "\"," +
                "\"long\":\"" + longtitude + "\"," +
                "\"lat\":\"" + latitude + "\"," +
                "\"device_res\":\"" + resolusi + "\"}";
        Log.d(TAG, "initGoCoder: params : " + params);

        HttpPole.post(context, ress.getString(R.string.bau), params).responseHandler(new HttpPoleHandler() {
            @Override
            public void onPoleSuccess(String result) {
                Log.d(TAG, "onPoleSuccess: initGoCoder : " + result);
                JSONObject obj;
                try {
                    // A new StreamData is created before parsing, so the config code after the
                    // switch always has an object to read.
                    streamData = new StreamData();
                    obj = new JSONObject(result);
                    switch (obj.optInt(ress.getString(R.string.arp_ress))) {
                        case 1:
                            // Fills room, stream settings, VIP seats, viewers, spenders and
                            // requests from named sections of the reply. A missing section throws
                            // JSONException and skips the rest of this case.
                            room.parseGL(obj.getJSONObject(ress.getString(R.string.er_nm1)), obj.getJSONObject(ress.getString(R.string.er_nm5)));
                            streamData.parse(obj.getJSONObject(ress.getString(R.string.er_nm7)));
                            vpl.parse(obj.getJSONObject(ress.getString(R.string.er_nm2)).getJSONArray(ress.getString(R.string.er_dt12)));
                            vwr.parse(obj.getJSONObject(ress.getString(R.string.er_nm3)).getJSONArray(ress.getString(R.string.er_dt3)));
                            spd.parse(obj.getJSONObject(ress.getString(R.string.er_nm6)));
                            req.parse(obj.getJSONObject(ress.getString(R.string.rq_nme)).getJSONArray(ress.getString(R.string.rq_lrq)));

                            // A bound Facebook account with a non-empty token gets the room link
                            // posted to its feed automatically.
                            if (isBinded && accessToken != null && !accessToken.getToken().equals("")) {
                                shareLinkToFb();
                            }

                            Log.d(TAG, "stream data full url : " + streamData.getFullUrl());
                            Log.d(TAG, "stream data full host : " + streamData.getHost());
                            Log.d(TAG, "stream data full port : " + streamData.getPort());
                            Log.d(TAG, "stream data full app : " + streamData.getApp());
                            Log.d(TAG, "stream data full resW : " + streamData.getwFrame());
                            Log.d(TAG, "stream data full resH : " + streamData.gethFrame());
                            Log.d(TAG, "stream data full fps : " + streamData.getFps());
                            Log.d(TAG, "stream data full kfr : " + streamData.getKfr());
                            Log.d(TAG, "stream data full btr : " + streamData.getBitrate());

                            Log.d(TAG, "room name : " + room.getNme());
                            Log.d(TAG, "room is follow: " + room.getIsFLW());
                            Log.d(TAG, "List hot seat : " + vpl.getListBVips().size());
                            Log.d(TAG, "List bot : " + vwr.getListVws().size());
                            Log.d(TAG, "usr name, id ec : " + room.getUsrNme() + ", " + room.getUsrIdEc());
                            Log.d(TAG, "shr ttl, shr txt : " + room.getShrTtl() + ", " + room.getShrTxt());

                            Log.d(TAG, "spd D : " + spd.getListSpenderD().size());
                            Log.d(TAG, "spd W : " + spd.getListSpenderW().size());
                            Log.d(TAG, "spd M : " + spd.getListSpenderM().size());
                            Log.d(TAG, "spd A : " + spd.getListSpenderA().size());

                            Log.d(TAG, "list req : " + req.getListReqs().size());

                            break;
                        // Result 0 shows the server's message. Error code -1 clears the session
                        // and finishes with RESULT_CANCELED, and -2 calls OpenAppRate.open.
                        case 0:
                            Toast.makeText(activity, obj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT).show();
                            if (obj.optInt(ress.getString(R.string.arp_ec)) == -1) {
                                userSession.clear();
                                BroadcastS.this.setResult(RESULT_CANCELED);
                                finish();
                            } else if (obj.optInt(ress.getString(R.string.arp_ec)) == -2) {
                                OpenAppRate.open(activity);
                            }
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs after either branch and after a JSONException. When the stream section was
                // not parsed, the StreamData fields keep their Java defaults (0, null and false),
                // and these are copied into the config.
                WZMediaConfig wZMediaConfig = new WZMediaConfig();
                wZMediaConfig.setVideoFrameSize(streamData.getwFrame(), streamData.gethFrame());
                wZMediaConfig.setABREnabled(streamData.abr);
                wZMediaConfig.setVideoProfileLevel(new WZProfileLevel(1));

                // The server's host, port, application and stream name are combined with username
                // and password strings from resources.
                mWZBroadcastConfig.setUsername(ress.getString(R.string.snme));
                mWZBroadcastConfig.setPassword(ress.getString(R.string.psd));
                mWZBroadcastConfig.set(wZMediaConfig);
                mWZBroadcastConfig.setHostAddress(streamData.getHost());
                mWZBroadcastConfig.setPortNumber(streamData.getPort());
                mWZBroadcastConfig.setApplicationName(streamData.getApp());
                mWZBroadcastConfig.setStreamName(streamData.getStrName());
                mWZBroadcastConfig.setVideoFramerate(streamData.getFps());
                mWZBroadcastConfig.setVideoKeyFrameInterval(streamData.getKfr());
                mWZBroadcastConfig.setVideoBitRate(streamData.getBitrate());
                mWZBroadcastConfig.setLowBandwidthScalingFactor(0.1f);
                mWZBroadcastConfig.setFrameRateLowBandwidthSkipCount(29);
                mWZBroadcastConfig.setFrameBufferSizeMultiplier(1);

                Log.d(TAG, "broadcast config host : " + mWZBroadcastConfig.getHostAddress());
                Log.d(TAG, "broadcast config port : " + mWZBroadcastConfig.getPortNumber());
                Log.d(TAG, "broadcast config app : " + mWZBroadcastConfig.getApplicationName());
                Log.d(TAG, "broadcast config resW : " + mWZBroadcastConfig.getVideoFrameWidth());
                Log.d(TAG, "broadcast config resH : " + mWZBroadcastConfig.getVideoFrameHeight());
                Log.d(TAG, "broadcast config fps : " + mWZBroadcastConfig.getVideoFramerate());
                Log.d(TAG, "broadcast config kfr : " + mWZBroadcastConfig.getVideoKeyFrameInterval());
                Log.d(TAG, "broadcast config btr : " + mWZBroadcastConfig.getVideoBitRate());
                Log.d(TAG, "broadcast config username : " + mWZBroadcastConfig.getUsername());
                Log.d(TAG, "broadcast config password set : " + (mWZBroadcastConfig.getPassword() != null));

                // Marks the config as ready; onResume starts a stream only once this is true.
                mGoCoderReady = true;
            }

            @Override
            public void onPoleFailed(String error) {
                // The flag is raised even on failure, so onResume may still start the stream with
                // the config as it stands.
                mGoCoderReady = true;
            }
        });
    }

    private void showSummaryDialog() {
        // Switches the card to summary mode before the request, so the labels read Income and
        // Duration and the button reads OK.
        initSummaryDialog(true);
        params = "{\"mode\":\"summary_after_broadcast\",\"sid\":\"" + config.getSd() + "\",\"uid\":\"" + userSession.getUsID() + "\",\"token\":\"" + userSession.getUsTN() + "\",\"lang\":\"" + config.getLang() + "\"}";
        Log.d(TAG, "showSummaryDialog: params : " + params);

        HttpPole.post(context, ress.getString(R.string.bau), params).responseHandler(new HttpPoleHandler() {
            @Override
            public void onPoleSuccess(String result) {
                Log.d(TAG, "onPoleSuccess: showSummaryDialog : " + result);
                JSONObject obj;
                try {
                    obj = new JSONObject(result);
                    // The card is filled whatever the result code. It uses the room's name,
                    // picture and level, plus the bc_today_coin and bc_today_time values from the
                    // reply.
                    switch (obj.optInt(ress.getString(R.string.arp_ress))) {
                        case 1:

                            break;
                    }
                    // Spaces are removed from the room name shown on the card.
                    detVwTextName.setText(room.getNme().replace(" ", ""));
                    Glide.with(activity).load(Uri.parse(config.getImgBcUrl() + room.getPc())).asBitmap().placeholder(R.drawable.img_default_host).into(new BitmapImageViewTarget(detVwImg) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            super.setResource(resource);
                            RoundedBitmapDrawable round = RoundedBitmapDrawableFactory.create(ress, resource);
                            round.setCircular(true);
                            detVwImg.setImageDrawable(round);
                        }
                    });
                    Glide.with(activity).load(config.getImgLUrl() + room.getLv()).asBitmap().placeholder(R.drawable.img_default_host).into(detVwLvl);
                    detVwTextGold.setText(obj.optString("bc_today_coin"));
                    detVwTextFans.setText(obj.optString("bc_today_time"));
                    detVwRoot.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPoleFailed(String error) {

            }
        });
    }

    //activity code
    private void exitRoom(){
        // Clears the token, stops the timer and closes the socket before finishing. DESTROYED is
        // set so the socket close this causes does not schedule a reconnect.
        md5Token = "";
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        if (wsInstance.isConnected()) {
            wsInstance.disconnect();
        }
        // Resetting the ready and first-RUNNING flags lets a new session start from scratch.
        mGoCoderReady = false;
        isInitBroadcast = true;
        DESTROYED = true;

        // Finishes with RESULT_OK and a fade-out, replacing the default exit animation.
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(0, R.anim.fade_out);
    }




    //selfinit
    private void initStart() {
        // The start screen shows the signed-in user's picture, and the Twitter share button starts
        // in its off state.
        loadImgH(config.getImgUsUrl() + userSession.getUsPC(), ivHostS);
        btnShareTw.setImageResource(R.drawable.img_ic_tw_off);
    }

    /**
     * Runs on the first RUNNING, after initGoCoder's reply has filled room and vwr. It registers
     * keyboard tracking, then fills the host picture, name, viewer count and gold, and slides the
     * strip in.
     */
    private void initRoom() {
        addSoftkeyboardAssistance();
        //logo host
        loadImgH(config.getImgBcUrl() + room.getPc(), ivHost);
        tvName.setText(room.getNme());
        tvNBot.setText("" + vwr.getListVws().size());
        tvGd.setText(room.getGd());
        showRoom();
    }

    //custom method

    void loadImgH(String url, final ImageView iv) {
        // Loads the image as a bitmap and replaces it with a circular RoundedBitmapDrawable; the
        // default host picture is shown until it loads.
        Glide.with(activity).load(Uri.parse(url)).asBitmap().placeholder(R.drawable.img_default_host).into(new BitmapImageViewTarget(iv) {
            @Override
            protected void setResource(Bitmap resource) {
                super.setResource(resource);
                RoundedBitmapDrawable round = RoundedBitmapDrawableFactory.create(ress, resource);
                round.setCircular(true);
                iv.setImageDrawable(round);
            }
        });
    }

    void addSoftkeyboardAssistance() {
        // Keyboard callbacks are moved to the UI thread before the chat bar switches between
        // typing mode and menu mode.
        SoftkeyboardAssistant.assistActivity(activity, new KeyboardListener() {
            @Override
            public void onKeyboardShown(int keyHeight) {
                Log.d(TAG, "onKeyboardShown: " + keyHeight);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        keyUpUiChat();
                    }
                });
            }

            @Override
            public void onKeyboardHidden() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        keyDownUiChat();
                    }
                });
            }
        });
    }

    /**
     * Typing mode hides the menu, the chat icon and the share button, and shows the emoji and send
     * buttons on a darkened frame.
     */
    private void keyUpUiChat() {
        ivChat.setVisibility(View.GONE);
        lyoutMenu.setVisibility(View.GONE);
        btnShareGolive.setVisibility(View.GONE);

        btnShEmo.setVisibility(View.VISIBLE);
        btnSendC.setVisibility(View.VISIBLE);
        edChat.setBackgroundResource(R.drawable.drw_bg_round_white);
        lyoutChat2.setBackgroundResource(R.drawable.drw_bg_transparent);
        frameChat.setBackgroundColor(ContextCompat.getColor(context, R.color.bg_black_tranc_60));
        edChat.setHint("Chat here...");
    }

    /**
     * Menu mode is the reverse of keyUpUiChat: send and emoji buttons hide, and the chat bar
     * returns to its translucent idle look.
     */
    private void keyDownUiChat() {
        btnShEmo.setVisibility(View.GONE);
        btnSendC.setVisibility(View.GONE);

        ivChat.setVisibility(View.VISIBLE);
        lyoutMenu.setVisibility(View.VISIBLE);
        btnShareGolive.setVisibility(View.VISIBLE);
        edChat.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
        lyoutChat2.setBackgroundResource(R.drawable.drw_bg_round_black_tranparency60);
        frameChat.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
        edChat.setHint("Chat with viewer...");
    }

    // anim
    void showRoom() {
        // Slides the viewer strip in over 800 ms. The spender button starts sliding in 502 ms
        // later, while the strip's animation is still running.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Animation animIn = AnimationUtils.loadAnimation(context, R.anim.top_in);
                animIn.setDuration(800);
                lyoutVisitor.setAnimation(animIn);
                lyoutVisitor.setVisibility(View.VISIBLE);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showSpdBtn();
                    }
                }, 502);
            }
        });
    }

    void showSpdBtn() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Animation animIn = AnimationUtils.loadAnimation(context, R.anim.right_in);
                animIn.setDuration(800);
                btnShSpd.setAnimation(animIn);
                btnShSpd.setVisibility(View.VISIBLE);
            }
        });
    }

    private void initLoader() {
        // Plays the loader animation from the app's assets through Ion.
        Ion.with(activity)
                .load("file:///android_asset/loader.gif")
                .intoImageView(ivLoader);
    }


    /**
     * Fills the five seat views from vpl. isVplLoad is set straight away, though the views are
     * filled later on the UI thread.
     */
    private void initVpl() {
        if (!isVplLoad) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < vpl.getListBVips().size(); i++) {
                        ClassVipListener item = vpl.getListBVips().get(i);
                        // Seats are matched by their position text "1" to "5". Entries with any
                        // other position are skipped, and seats missing from the list keep
                        // whatever they showed before.
                        switch (item.getPos()) {
                            case "1":
                                loadImgVpl(config.getImgUsUrl() + item.getPc(), ivVplPos1);
                                tvVplPos1.setText(item.getNme());
                                // The rank text has Level replaced, so "Level 3" is shown as
                                // "V.I.P 3".
                                tvVplRk1.setText(item.getRnk().replace("Level", "V.I.P"));
                                break;
                            case "2":
                                loadImgVpl(config.getImgUsUrl() + item.getPc(), ivVplPos2);
                                tvVplPos2.setText(item.getNme());
                                tvVplRk2.setText(item.getRnk().replace("Level", "V.I.P"));
                                break;
                            case "3":
                                loadImgVpl(config.getImgUsUrl() + item.getPc(), ivVplPos3);
                                tvVplPos3.setText(item.getNme());
                                tvVplRk3.setText(item.getRnk().replace("Level", "V.I.P"));
                                break;
                            case "4":
                                loadImgVpl(config.getImgUsUrl() + item.getPc(), ivVplPos4);
                                tvVplPos4.setText(item.getNme());
                                tvVplRk4.setText(item.getRnk().replace("Level", "V.I.P"));
                                break;
                            case "5":
                                loadImgVpl(config.getImgUsUrl() + item.getPc(), ivVplPos5);
                                tvVplPos5.setText(item.getNme());
                                tvVplRk5.setText(item.getRnk().replace("Level", "V.I.P"));
                                break;
                        }
                    }
                }
            });
            isVplLoad = true;
        }
    }

    /**
     * The chat block is hidden while the VIP overlay slides up over 500 ms.
     */
    void showVplLyt() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Animation animIn = AnimationUtils.loadAnimation(context, R.anim.bot_in);
                animIn.setDuration(500);
                lyoutVpl.setAnimation(animIn);
                lyoutChattingOuter.setVisibility(View.INVISIBLE);
                lyoutVpl.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The chat block returns 505 ms after the 500 ms slide-out starts, once the overlay has left.
     */
    void hideVpltLyt() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Animation animOut = AnimationUtils.loadAnimation(context, R.anim.bot_out);
                animOut.setDuration(500);
                lyoutVpl.setAnimation(animOut);
                lyoutVpl.setVisibility(View.GONE);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lyoutChattingOuter.setVisibility(View.VISIBLE);
                    }
                }, 505);
            }
        });
    }

    /**
     * Same circular loading as loadImgH, but the placeholder is the empty-seat picture.
     */
    void loadImgVpl(String url, final ImageView iv) {
        Glide.with(activity).load(Uri.parse(url)).asBitmap().placeholder(R.drawable.img_ic_empty_listener).into(new BitmapImageViewTarget(iv) {
            @Override
            protected void setResource(Bitmap resource) {
                super.setResource(resource);
                RoundedBitmapDrawable round = RoundedBitmapDrawableFactory.create(ress, resource);
                round.setCircular(true);
                iv.setImageDrawable(round);
            }
        });
    }

    /**
     * Parses the saved socket payload into vwr and redraws the strip. The cell sizes passed as
     * zero are only used when the adapter is first created, which has already happened by the time
     * the socket connects.
     */
    private void getVisitor() {
        vwr.parsePayload(tempVisitor);
        loadListVw(0, 0, txSize);
    }

    /**
     * Merges and sorts the viewer list. The first call creates the adapter with the given cell
     * size and text size; later calls only push the sorted list into the existing adapter.
     */
    void loadListVw(int w, int h, float txSize) {
        vwr.mergeList();
        if (LvVw.getAdapter() == null) {
            Log.d(TAG, "loadListVw: adapter null");
            Log.d(TAG, "loadListVw: list view size : " + vwr.getListVws());
            sorter.bubleSort(vwr.getListVws());
            adapterVw = new VwAdapter(activity, vwr.getListVws(), w, h, txSize);
            LvVw.setAdapter(adapterVw);
            LvVw.setOnItemClickListener(this);
        } else {
            sorter.bubleSort(vwr.getListVws());
            adapterVw.updateData(vwr.getListVws());
        }
        // The count shows the list size, or 0 when the adapter is missing or the list is empty.
        if (adapterVw != null && vwr.getListVws().size() > 0) {
            tvNBot.setText("" + vwr.getListVws().size());
        } else {
            //no visitor
            tvNBot.setText("0");
        }
    }

    /**
     * The first call builds all four period adapters, shows the day list and highlights its tab;
     * later calls push new data into the existing four.
     */
    void initSpender(Point p) {

        if (LvSpd.getAdapter() == null) {
            int wRow = p.x;
            // Rows are full width and 12 percent of the width tall, which is 129 px at 1080 px
            // wide.
            int hRow = p.x * 12 / 100;
            //init Spender list
            spdAdapterD = new SpdAdapter(activity, spd.getListSpenderD(), wRow, hRow);
            spdAdapterW = new SpdAdapter(activity, spd.getListSpenderW(), wRow, hRow);
            spdAdapterM = new SpdAdapter(activity, spd.getListSpenderM(), wRow, hRow);
            spdAdapterA = new SpdAdapter(activity, spd.getListSpenderA(), wRow, hRow);
            //set adapter Spd
            LvSpd.setAdapter(spdAdapterD);
            btnSpdD.setTextColor(ContextCompat.getColor(activity, R.color.black));
            // Row taps reach onItemClick, which has no case for this list.
            LvSpd.setOnItemClickListener(this);
        } else {
            spdAdapterD.updateData(spd.getListSpenderD());
            spdAdapterW.updateData(spd.getListSpenderW());
            spdAdapterM.updateData(spd.getListSpenderM());
            spdAdapterA.updateData(spd.getListSpenderA());
        }
    }

    void showSpdLyt() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Animation animIn = AnimationUtils.loadAnimation(context, R.anim.bot_in);
                animIn.setDuration(500);
                lyoutSpd.setAnimation(animIn);
                lyoutSpd.setVisibility(View.VISIBLE);
            }
        });
    }

    void hideSpdLyt() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Animation animOut = AnimationUtils.loadAnimation(context, R.anim.bot_out);
                animOut.setDuration(500);
                lyoutSpd.setAnimation(animOut);
                lyoutSpd.setVisibility(View.GONE);
                // Closing the spender overlay sets isChat back to true, as the emoji and request
                // overlays do.
                BroadcastS.this.isChat = true;
            }
        });
    }

    /**
     * All four tabs are set to the inactive colour; the caller then highlights one.
     */
    private void deselectSpd() {
        btnSpdD.setTextColor(ContextCompat.getColor(activity, R.color.text_status));
        btnSpdW.setTextColor(ContextCompat.getColor(activity, R.color.text_status));
        btnSpdM.setTextColor(ContextCompat.getColor(activity, R.color.text_status));
        btnSpdA.setTextColor(ContextCompat.getColor(activity, R.color.text_status));
    }

    /**
     * Enables all four tabs, then disables only the chosen one and records it. Positions outside 0
     * to 3 leave every tab enabled.
     */
    void setSpdLastPosition(int pos) {
        btnSpdD.setEnabled(true);
        btnSpdW.setEnabled(true);
        btnSpdM.setEnabled(true);
        btnSpdA.setEnabled(true);
        switch (pos) {
            case 0:
                btnSpdD.setEnabled(false);
                break;
            case 1:
                btnSpdW.setEnabled(false);
                break;
            case 2:
                btnSpdM.setEnabled(false);
                break;
            case 3:
                btnSpdA.setEnabled(false);
                break;
        }
        spdLastPosition = pos;
    }


    /**
     * The root is made visible before the content starts its slide-in, since the content sits
     * inside it.
     */
    void showLayoutShare() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Animation animIn = AnimationUtils.loadAnimation(context, R.anim.bot_in);
                animIn.setDuration(500);
                shareStreamContent.clearAnimation();
                shareStreamRoot.setVisibility(View.VISIBLE);
                shareStreamContent.startAnimation(animIn);
                shareStreamContent.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The content slides out while the root stays visible, and both are hidden after 500 ms to
     * match the animation length.
     */
    void hideLayoutShare() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Animation animOut = AnimationUtils.loadAnimation(context, R.anim.bot_out);
                animOut.setDuration(500);
                shareStreamContent.clearAnimation();
                shareStreamContent.startAnimation(animOut);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        shareStreamContent.setVisibility(View.GONE);
                        shareStreamRoot.setVisibility(View.GONE);
                    }
                }, 500);
            }
        });
    }

    /**
     * Opens the system chooser with the room's share text as plain text, under request code SHARE.
     */
    void shareRoom() {
        Log.d(TAG, room.getShrTxt());

        Intent shareSiaran = new Intent(Intent.ACTION_SEND);
        shareSiaran.putExtra(Intent.EXTRA_TEXT, room.getShrTxt());
        shareSiaran.setType("text/plain");
        startActivityForResult(Intent.createChooser(shareSiaran, "Berbagi menggunakan..."), SHARE);
    }

    void initGridEmo(Point p) {
        // Each emoji cell is 16.7 percent of the width, cast down: 1080*16.7/100 = 180.36, which
        // becomes 180 px.
        int wRow = (int) (p.x * 16.7 / 100);
        Log.d(TAG, "initGridEmo: " + wRow);
        // The adapter is created only once; later calls leave the grid as it is.
        if (gridEmo.getAdapter() == null) {
            EmAdapter adapter = new EmAdapter(activity, em.getListEmos(), wRow);
            gridEmo.setAdapter(adapter);
            gridEmo.setOnItemClickListener(this);
        }
    }

    /**
     * The keyboard is closed first so the panel is not covered, and the grid is enabled again
     * after the last emoji tap disabled it.
     */
    void showEmLyt() {
        hideSoftKeyboard(activity);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Animation animIn = AnimationUtils.loadAnimation(context, R.anim.bot_in);
                animIn.setDuration(500);
                lyoutEmo.setAnimation(animIn);
                lyoutEmo.setVisibility(View.VISIBLE);
                BroadcastS.this.gridEmo.setEnabled(true);
            }
        });
    }

    void hideEmLyt() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Animation animOut = AnimationUtils.loadAnimation(context, R.anim.bot_out);
                animOut.setDuration(500);
                lyoutEmo.setAnimation(animOut);
                lyoutEmo.setVisibility(View.GONE);
                BroadcastS.this.isChat = true;
            }
        });
    }

    /**
     * A new adapter is built on every call with rows 11 percent of the width tall (118 px at 1080
     * px). The click listener is attached only the first time.
     */
    void initReq(Point p) {
        int w = p.x;
        int h = p.x * 11 / 100;
        adapterRq = new RqAdapter(activity, req.getListReqs(), w, h);
        if (LvReqs.getAdapter() == null) {
            LvReqs.setOnItemClickListener(this);
        }
        LvReqs.setAdapter(adapterRq);
    }

    /**
     * The chat block is hidden while the request overlay is shown.
     */
    void showReqLyt() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Animation animIn = AnimationUtils.loadAnimation(context, R.anim.bot_in);
                animIn.setDuration(500);
                lyoutReqRoot.setAnimation(animIn);
                lyoutChattingOuter.setVisibility(View.INVISIBLE);
                lyoutReqRoot.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * After the 500 ms slide-out, the chat block is shown again at 505 ms and isChat is set to
     * true.
     */
    void hideReqLyt() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Animation animOut = AnimationUtils.loadAnimation(context, R.anim.bot_out);
                animOut.setDuration(500);
                lyoutReqRoot.setAnimation(animOut);
                lyoutReqRoot.setVisibility(View.GONE);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lyoutChattingOuter.setVisibility(View.VISIBLE);
                        isChat = true;
                    }
                }, 505);
            }
        });
    }

    /**
     * Sends the chosen action for the selected request's tid. On result 1 it also sends socket
     * action 4 with the token; incoming socket events with action 4 make chatting call refreshReq.
     */
    private void toggleReq(final String act) {
        params = "{\"mode\":\"" + ress.getString(R.string.mode_a21) + "\",\"sid\":\"" + config.getSd() + "\",\"uid\":\"" + userSession.getUsID() + "\",\"token\":\"" + userSession.getUsTN() + "\",\"lang\":\"" + config.getLang() + "\",\"tid\":\"" + rqSelected.getTid() + "\",\"action\":\"" + act + "\"}";
        Log.d(TAG, "toggleReq: params : " + params);
        HttpPole.post(context, ress.getString(R.string.bau), params).responseHandler(new HttpPoleHandler() {
            @Override
            public void onPoleSuccess(String result) {
                Log.d(TAG, "onPoleSuccess: toogle req : " + result);
                JSONObject obj;
                try {
                    obj = new JSONObject(result);
                    switch (obj.optInt(ress.getString(R.string.arp_ress))) {
                        case 1:
                            wsInstance.sendTextMessage("{\n\t\"ws_g_action\": \"4\",\n\t\"ws_g_tkn\": \"" + md5Token + "\"\n}");
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPoleFailed(String error) {

            }
        });
    }

    /**
     * Clears the selection and resets the button to Play before asking the server for the current
     * request list, then rebuilds the list adapter.
     */
    private void refreshReq() {
        deselectReq();
        Log.d(TAG, "refreshReq: start");
        params = "{\"mode\":\"" + ress.getString(R.string.mode_a22) + "\",\"sid\":\"" + config.getSd() + "\",\"uid\":\"" + userSession.getUsID() + "\",\"token\":\"" + userSession.getUsTN() + "\",\"bc_id\":\"" + room.getId() + "\",\"lang\":\"" + config.getLang() + "\"}";
        Log.d(TAG, "refreshReq: params : " + params);

        HttpPole.post(context, ress.getString(R.string.bau), params).responseHandler(new HttpPoleHandler() {
            @Override
            public void onPoleSuccess(String result) {
                Log.d(TAG, "onPoleSuccess: get request : " + result);
                JSONObject obj;
                try {
                    obj = new JSONObject(result);
                    switch (obj.optInt(ress.getString(R.string.arp_ress))) {
                        case 1:
                            // The context is set again before parsing, as every refresh path does.
                            req.setContext(context);
                            req.parse(obj.getJSONObject(ress.getString(R.string.rq_nme)).getJSONArray(ress.getString(R.string.rq_lrq)));
                            Log.d(TAG, "onPoleSuccess: list req : " + req.getListReqs());
                            initReq(p);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPoleFailed(String error) {

            }
        });
    }

    /**
     * Label and style for status-2 rows; deselectReq also uses it as the default.
     */
    private void uiPlayReq() {
        tvPlayDel.setText("Play Request");
        tvPlayDel.setBackgroundResource(R.drawable.drw_bg_round_play_req);
    }

    /**
     * Label and style for status-1 rows.
     */
    private void uiDelReq() {
        tvPlayDel.setText("Delete Request");
        tvPlayDel.setBackgroundResource(R.drawable.drw_bg_round_del_req);
    }

    /**
     * Label and style for rows with any other status.
     */
    private void uiAccReq() {
        tvPlayDel.setText("Accept Request");
        tvPlayDel.setBackgroundResource(R.drawable.drw_bg_round_acc_req);
    }

    /**
     * Resets the label and marks nothing selected. prevReqView keeps its last value.
     */
    private void deselectReq() {
        uiPlayReq();
        lastReqPosition = -1;
    }

    /**
     * Returns the on-screen child when pos is visible, otherwise a fresh view from the adapter.
     * Example: first visible row 5 with 4 children covers 5 to 8; pos 7 returns child 2, and pos
     * 10 calls getView(10, null, listView).
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }


    /**
     * Slides the chat block up over 800 ms when the stream first runs.
     */
    void showChatting() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Animation animIn = AnimationUtils.loadAnimation(context, R.anim.bot_in);
                animIn.setDuration(800);
                lyoutChattingOuter.setAnimation(animIn);
                lyoutChattingOuter.setVisibility(View.VISIBLE);
            }
        });
    }

    private void initTimerRefresh() {
        refreshTimer = new Timer();
        // The first run is 60 s after start and it repeats every 60 s on the Timer's own thread
        // until cancelled.
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // curr_bot sends vwr.btSz() with the request.
                params = "{\"mode\":\"" + ress.getString(R.string.mode_a14) + "\",\"sid\":\"" + config.getSd() + "\",\"uid\":\"" + userSession.getUsID() + "\",\"token\":\"" + userSession.getUsTN() + "\",\"bc_id\":\"" + room.getId() + "\",\"curr_bot\":\"" + vwr.btSz() + "\"}";
                Log.d(TAG, "run: timer refresh params : " + params);
                HttpPole.post(context, ress.getString(R.string.bau), params).responseHandler(new HttpPoleHandler() {
                    @Override
                    public void onPoleSuccess(String result) {
                        Log.d(TAG, "onPoleSuccess: refresh stream : " + result);
                        JSONObject obj;
                        try {
                            obj = new JSONObject(result);
                            switch (obj.optInt(ress.getString(R.string.arp_ress))) {
                                case 1:
                                    // Result 1 updates the host profile (including the ban check),
                                    // the viewer list and the spender lists in that order.
                                    updateHostProfile(obj.getJSONObject(ress.getString(R.string.er_nm1)));
                                    updateBot(obj.getJSONObject(ress.getString(R.string.er_nm3)).getJSONArray(ress.getString(R.string.er_dt3)));
                                    updateSpender(obj.getJSONObject(ress.getString(R.string.er_nm6)));

                                    break;
                                // Result 0 shows the message. Error code -1 clears the session
                                // but, unlike the stream request, keeps the activity open.
                                case 0:
                                    Toast.makeText(activity, obj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT).show();
                                    if (obj.optInt(ress.getString(R.string.arp_ec)) == -1) {
                                        userSession.clear();
                                    } else if (obj.optInt(ress.getString(R.string.arp_ec)) == -2) {
                                        OpenAppRate.open(activity);
                                    }
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onPoleFailed(String error) {

                    }
                });
            }
        }, 60000, 60000);
    }

    /**
     * Re-parses the host profile. A ban status of "y", in either case, shows a toast and leaves;
     * otherwise only the gold counter is updated.
     */
    void updateHostProfile(JSONObject object) {
        room.setContext(context);
        room.parse(object);
        Log.d(TAG, "updateHostProfile: ");
        Log.d(TAG, "updateHostProfile: olst : " + room.getOlSt());
        Log.d(TAG, "updateHostProfile: bnst : " + room.getBnStt());
        Log.d(TAG, "updateHostProfile: isfollow : " + room.getIsFLW());
        Log.d(TAG, "updateHostProfile: coin : " + room.getGd());
        if (room.getBnStt().toLowerCase().equals("y")) {
            Toast.makeText(activity, "Anda telah di banned.", Toast.LENGTH_SHORT).show();
            exitRoom();
        } else {
            tvGd.setText(room.getGd());
        }
    }

    /**
     * A null or empty viewer array leaves the current list untouched; otherwise it is parsed and
     * redrawn through getVisitor.
     */
    void updateBot(JSONArray array) {
        vwr.setContext(context);
        if (array != null && array.length() > 0) {
            Log.d(TAG, "updateBot: bot update");
            vwr.parse(array);
            getVisitor();
        } else {
            Log.d(TAG, "updateBot: bot not update");
        }
    }

    /**
     * Re-parses all spender periods and pushes them into the four existing adapters.
     */
    void updateSpender(JSONObject object) {
        spd.setContext(context);
        spd.parse(object);
        initSpender(p);
    }

    private void openKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard with SHOW_FORCED against the root's window token, so a second
        // tap can also close it.
        imm.toggleSoftInputFromWindow(broadRoot.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
    }

    private void hideSoftKeyboard(Activity activity) {
        Log.d(TAG, "hideSoftKeyboard: ");
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        // Hiding needs a focused view for its window token; with nothing focused the keyboard is
        // left as it is.
        if (activity.getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    void initChatArea() {
        // Loads the local chat page and enables JavaScript, which the message methods rely on to
        // call tambahChat and tambahChatBadge.
        chatArea.loadUrl("file:///android_asset/chatViewHost.html");
        chatArea.getSettings().setJavaScriptEnabled(true);
        chatArea.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The page is revealed only if the view is still invisible. The background is set
                // near-transparent on Honeycomb and later and plain TRANSPARENT before that, and
                // the view appears 400 ms later.
                if (chatArea.getVisibility() == View.INVISIBLE) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                chatArea.setBackgroundColor(0x01000000);
                            } else {
                                chatArea.setBackgroundColor(Color.TRANSPARENT);
                            }
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    chatArea.setVisibility(View.VISIBLE);
                                }
                            }, 400);
                        }
                    });

                }
            }
        });
    }


    //web socket
    private void sendChatToWs(String msg) {
        // The message is JSON-quoted with a leading space and sent as action 1 with the current
        // token.
        wsInstance.sendTextMessage("{\n\t\"ws_g_action\": \"1\",\n\t\"ws_g_message\": " + JSONObject.quote(" " + msg) + ",\n\t\"ws_g_tkn\": \"" + md5Token + "\"\n}");
    }

    /**
     * Opens the socket to room.getWs() only when it is not already connected; a WebSocketException
     * is only printed.
     */
    private void connectToWS() {
        Log.d(TAG, "connectToWS: ");
        boolean connected = wsInstance.isConnected();
        try {
            if (!connected) {
                if (wsInstance == null) {
                    Log.d(TAG, "connectToWS: wsInstance null");
                } else {
                    Log.d(TAG, "connectToWS: wsInstance not null");
                }
                if (room == null) {
                    Log.d(TAG, "connectToWS: room null");
                } else {
                    Log.d(TAG, "connectToWS: room not null");
                }
                wsInstance.connect(room.getWs(), new WebSocket.ConnectionHandler() {
                    @Override
                    public void onOpen() {
                        Log.d(TAG, "onOpen: ");
                        // Removing "http:" from the picture URL leaves a scheme-relative address
                        // that starts with //.
                        String urlPic = (config.getImgBcUrl() + room.getPc()).replace("http:", "");
                        // The opening message joins the room as type 2, sending the room id, the
                        // JSON-quoted name, the level name and the picture.
                        wsInstance.sendTextMessage("{\n\t\"ws_g_id\": \"" + room.getRmId() + "\",\n\t\"ws_g_name\": " + JSONObject.quote(room.getNme()) + ",\n\t\"ws_g_type\": \"2\",\n\t\"ws_g_level\": \"" + room.getLvName() + "\",\n\t\"ws_g_user_picture\": \"" + urlPic + "\",\n\t" + "\"ws_g_room\": \"" + room.getRmId() + "\"\n}");

                        // On a reconnect, the reopened socket ends the broadcast and calls
                        // onResume 2 s later. onResume restarts the stream once its status is
                        // idle.
                        if (RECONNECT) {
                            endBroadcast(false);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    onResume();
                                }
                            }, 2000);

                        }
                    }

                    @Override
                    public void onClose(int code, String reason) {
                        Log.d(TAG, "onClose: ");
                        Log.d(TAG, "onClose: code : " + code);
                        Log.d(TAG, "onClose: reason : " + reason);
                        Log.d(TAG, "onClose: destroyed : " + DESTROYED);

                        // Close code 2 leaves the room. Any other code, unless exitRoom already
                        // ran, retries after 2 s with RECONNECT set and the token cleared.
                        if (code == 2) {
                            Log.d(TAG, "onClose: code 2 then exit room");
                            exitRoom();
                        } else if (!DESTROYED) {
                            Log.d(TAG, "onClose: activity not destroyed");
                            Toast.makeText(activity, "Reconnecting to chat", Toast.LENGTH_LONG).show();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    RECONNECT = true;
                                    md5Token = "";
                                    Log.d(TAG, "run: try connect to ws");
                                    connectToWS();
                                    Log.d(TAG, "run: broadcast ended");
                                }
                            }, 2000);
                        }
                    }

                    @Override
                    public void onTextMessage(String payload) {
                        Log.d(TAG, "onTextMessage: " + payload);
                        // Payloads starting with the ws_pengunjung key are visitor lists; anything
                        // else is treated as a chat event.
                        if (payload.startsWith("{\"ws_pengunjung\"")) {
                            Log.d("siaranact", "visitor message");
                            tempVisitor = payload;
                            getVisitor();
                        } else {
                            Log.d(TAG, "chatting message");
                            chatting(payload);
                        }
                    }

                    @Override
                    public void onRawTextMessage(byte[] payload) {
                        Log.d(TAG, "onRawTextMessage: ");

                    }

                    @Override
                    public void onBinaryMessage(byte[] payload) {
                        Log.d(TAG, "onBinaryMessage: ");
                    }
                });
            }
        } catch (WebSocketException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the payload once, then dispatches on its action: 0 join, 1 chat, 2 gift, -1 only
     * logged, 4 reload requests. Other actions are ignored.
     */
    void chatting(String payload) {
        Log.d(TAG, "on chatting: ");

        chatParser.parseToChatItem(payload);
        switch (chatParser.getAction()) {
            case "0"://join
                Log.d(TAG, "rid, uIdEnc, bcIdEnc, uName, extra : " + chatParser.getRid() + " " + room.getUsrIdEc() + " " + room.getRmId() + " " + room.getUsrNme() + " TOKEN_SALT_PLACEHOLDER");
                // Both the uidEnc and bcidEnc arguments receive room.getRmId(), and extra is a
                // fixed string.
                joinChat(chatParser.getRid(), room.getRmId(), room.getRmId(), chatParser.getName(), "TOKEN_SALT_PLACEHOLDER", chatParser.getTime(), chatParser.getTipe());
                break;
            case "1"://send chat
                Log.d("siaranact", "on chatting, send chat");
                sendChat(chatParser.getTime(), chatParser.getName(), chatParser.getPesan(), chatParser.getTipe());
                break;
            case "2"://send gift
                Log.d("siaranact", "on chatting, send gift");
                Log.d("siaranact", "on chatting, send gift, koin sisa : " + chatParser.getCoin());
                Log.d("siaranact", "on chatting, send gift, user : " + chatParser.getName());
                sendGift(chatParser.getTime(), chatParser.getName(), chatParser.getQty(), chatParser.getId(), chatParser.getGiftname(), chatParser.getPesan(), chatParser.getCoin());
                break;
            case "-1":
                Log.d("siaranact", "on chatting, kicked");
                break;
            case "4":
                Log.d(TAG, "on chatting, req song");
                refreshReq();
                break;
        }
    }

    /**
     * A join of type 2 derives the socket token, and only while none is set. A join of type 1
     * fetches badges before it is shown; any other type is shown at once as a host-style join
     * line.
     */
    private void joinChat(String rid, String uidEnc, String bcidEnc, String uname, String extra, String time, String usertipe) {
        if (usertipe.equals("2")) {
            Log.d("siaranact", "on Join chat");
            if (md5Token.equals("")) {
                try {
                    // The token is Md5.encode of rid, uidEnc, bcidEnc, uname and extra joined
                    // together. If hashing throws, the token stays empty and is tried again on the
                    // next type-2 join.
                    md5Token = Md5.encode(rid + uidEnc + bcidEnc + uname + extra);
                    Log.d("siaranact", "md5token kosong , create new : " + md5Token);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        // Every occurrence of the user's name is removed from the join text; for user u42, "u42
        // joined" becomes " joined".
        String pesan = chatParser.getPesan().replace(uname, "");
        if (usertipe.equals("1")) {
            sendBadgeAvaChat(uname, pesan);
        } else {
            Log.d("siaranact", "on Join chat, pesan : " + pesan);
            chatArea.loadUrl("javascript:tambahChat('<div></div><div class=\"borderJoinChat2\"><span class=\"namahost\"> " + StreamS.escapeChatText(uname) + "</span> <span class=\"pesanawal\">" + StreamS.escapeChatText(pesan) + " </span></div> <div></div>')");
        }
    }

    /**
     * Looks up the badges and avatars of the user whose id is in chatParser. uname and msg are
     * passed in, so the line shows the join that caused the request.
     */
    void sendBadgeAvaChat(final String uname, final String msg) {
        params = "{\"mode\":\"" + ress.getString(R.string.mode_a6) + "\",\"sid\":\"" + config.getSd() + "\",\"uid\":\"" + userSession.getUsID() + "\",\"token\":\"" + userSession.getUsTN() + "\",\"fuid\":\"" + chatParser.getId() + "\",\"lang\":\"" + config.getLang() + "\"}";
        Log.d(TAG, "sendBadgeAvaChat: params : " + params);

        HttpPole.post(context, ress.getString(R.string.bau), params).responseHandler(new HttpPoleHandler() {
            @Override
            public void onPoleSuccess(String result) {
                Log.d(TAG, "onPoleSuccess: get ava and badge : " + result);
                JSONObject obj;
                String badge = "";
                String ava = "";
                try {
                    obj = new JSONObject(result);
                    switch (obj.optInt(ress.getString(R.string.arp_ress))) {
                        case 1:
                            //badge
                            JSONObject bdg;
                            JSONArray arrayBadge = obj.getJSONArray(ress.getString(R.string.bdg_nme));
                            for (int i = 0; i < arrayBadge.length(); i++) {
                                bdg = arrayBadge.getJSONObject(i);
                                // Each badge becomes a 32 px image. When a level image is present
                                // it is laid over the badge's lower 16 px.
                                if (bdg.optString(ress.getString(R.string.bdg_lvl)).equals("")) {
                                    Log.d(TAG, "onPoleSuccess: lvel null");
                                    badge += "<div style=\"float: left;position: relative\"><img style=\"height: 32px; width: 32px\" src=\"" + config.getImgBdgUrl() + bdg.optString(ress.getString(R.string.bdg_pc)) + "\"/></div>";
                                } else {
                                    Log.d(TAG, "onPoleSuccess: lvel not null");
                                    badge += "<div style=\"float: left;position: relative\"><img style=\"height: 32px; width: 32px\" src=\"" + config.getImgBdgUrl() + bdg.optString(ress.getString(R.string.bdg_pc)) + "\"/><img style=\"position: absolute; bottom: 0px; left: 0px; height: 16px; width: 32px\" src=\"" + config.getImgBdgUrl() + bdg.optString(ress.getString(R.string.bdg_lvl)) + "\"/></div>";
                                }
                            }
                            //ava
                            JSONObject av;
                            JSONArray arrayAv = obj.getJSONArray(ress.getString(R.string.av_nme));
                            // Avatars are appended as 70 px images; an empty array leaves ava
                            // empty.
                            if (arrayAv != null) {
                                if (arrayAv.length() > 0) {
                                    for (int j = 0; j < arrayAv.length(); j++) {
                                        av = arrayAv.getJSONObject(j);
                                        ava += "<div style=\"float: left;position: relative\"><img style=\"height: 70px; width: 70px\" src=\"" + config.getImgAUrl() + av.optString(ress.getString(R.string.av_pc)) + "\"/> </div>";
                                    }
                                }
                            }
                            joinMessageBadgeAvatar(uname, msg, badge, ava);
                            break;
                        // Any other result code, or a JSONException, falls back to a plain join
                        // line. A failed request adds nothing to the chat.
                        default:
                            joinMessage(chatParser.getTime(), uname, msg);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    joinMessage(chatParser.getTime(), uname, msg);
                }
            }

            @Override
            public void onPoleFailed(String error) {

            }
        });
    }

    void joinMessage(String time, String uname, String msg) {
        Log.d("siaranact", "on Join message, ");
        // Adds a viewer join line through the page's tambahChat function; the name and message
        // pass through StreamS.escapeChatText.
        chatArea.loadUrl("javascript:tambahChat('<div></div><div class=\"borderJoinChat\"><span class=\"namapenonton\"> " + StreamS.escapeChatText(uname) + "</span> <span class=\"pesanawal\">" + StreamS.escapeChatText(msg) + " </span></div>')");
        Log.d("siaranact", "on Join message, loaded message ");
        Log.d("siaranact", "on Join message, chatview scrolled ");
    }

    void joinMessageBadgeAvatar(String uname, String msg, String badge, String avatar) {
        Log.d(TAG, "joinMessageBadgeAvatar: ");
        Log.d(TAG, "joinMessageBadgeAvatar: msg : " + msg);
        Log.d(TAG, "joinMessageBadgeAvatar: badge : " + badge);
        Log.d(TAG, "joinMessageBadgeAvatar: ava : " + avatar);
        // Uses tambahChatBadge to add the join line followed by rows of badge and avatar markup.
        // That markup is inserted as built, so it renders as images.
        chatArea.loadUrl("javascript:tambahChatBadge('<div class=\"borderJoinChat\"><div><span class=\"namapenonton\"> " + StreamS.escapeChatText(uname) + "</span> <span class=\"pesanawal\">" + StreamS.escapeChatText(msg) + " </span></div><div><table><tr><td>" + badge + "</td></tr></table></div><div><table><tr><td>" + avatar + "</td></tr></table></div></div>')");
    }

    void sendChat(String time, String uname, String msg, String usertype) {
        String s = msg.trim();
        String toUser = "";
        String toMsg = "";

        // Only text that has img, http: and .gif is rewritten: single quotes become double quotes,
        // and each "img" gains class="emo".
        if (s.contains("img") && s.contains("http:") && s.contains(".gif")) {
            s = s.replace("'", "\"").replace("img", "img class=\"emo\"");
        }

        Log.d(TAG, "msg start with : &&" + s.substring(0, Math.min(1, s.length())) + "&&");
        // A reply needs the @, a name and a space. "@ann hi" gives toUser "ann" and toMsg "hi",
        // while "@ hi" (space at 1) or "@ann" (no space, -1) stays a plain message.
        if (s.startsWith("@")) {
            int idxSpace = s.indexOf(" ");
            if (idxSpace <= 1) {
                isKeongChat = false;
            } else {
                toUser = s.substring(1, idxSpace);
                toMsg = s.substring(idxSpace + 1, s.length());
                isKeongChat = true;
            }
        } else {
            isKeongChat = false;
        }
        Log.d("siaranact", "message chat : " + s);

        switch (usertype) {
            case "1": //visitor
                // A visitor message flagged hot seat announces a VIP seat purchase and reloads the
                // seats from the server.
                if (chatParser.getHotSeat().equals("1")) {
                    hotSeatMessage(time, uname, s);
                    refreshVpl();
                } else if (isKeongChat) {
                    visitorKeongChat(time, uname, toUser, toMsg);
                } else {
                    visitorMessage(time, uname, s);
                }
                break;
            case "2"://host
                if (isKeongChat) {
                    hostKeongChat(time, uname, toUser, toMsg);
                } else {
                    hostMessage(time, uname, s);
                }
                break;
        }
    }

    void hotSeatMessage(String time, String uname, String msg) {
        // Here msg is shown as the coin amount paid for the seat, after the uppercased name.
        chatArea.loadUrl("javascript:tambahChat('<div></div><div class=\"borderChatVip\"><span class=\"hotseat\"> " + StreamS.escapeChatText(uname.toUpperCase()) + " menempati VIP Listener dengan " + StreamS.escapeChatText(msg) + " koin </span></div>')");
    }

    void visitorMessage(String time, String uname, String msg) {
        Log.d(TAG, "visitorMessage: " + msg);
        // A plain visitor line uses the viewer classes for the name and the text.
        chatArea.loadUrl("javascript:tambahChat('<div></div><div class=\"borderChatVisitor\"><tr><td><span class=\"namapenonton\"> " + StreamS.escapeChatText(uname) + "</span><span class=\"pesanpenonton\"> : " + StreamS.escapeChatText(msg) + "</span></tr></td></div>')");
    }

    void visitorKeongChat(String time, String uname, String toUser, String toMsg) {
        // A visitor reply shows the sender, "to" and the target name before the text.
        chatArea.loadUrl("javascript:tambahChat('<div></div><div class=\"borderChatVisitor\"><span class=\"namapenonton\"> " + StreamS.escapeChatText(uname) + "</span><span class=\"pesanpenonton\"> to </span><span class=\"touser\">" + StreamS.escapeChatText(toUser) + "</span><span class=\"pesanpenonton\"> : " + StreamS.escapeChatText(toMsg) + "</span></div>')");
    }

    void hostKeongChat(String time, String hname, String toUser, String toMsg) {
        // A host reply uses the host name class, with the target and text in viewer style.
        chatArea.loadUrl("javascript:tambahChat('<div></div><div class=\"borderChatHost\"><span class=\"namahost\"> " + StreamS.escapeChatText(hname) + "</span><span class=\"pesanpenonton\"> to </span><span class=\"touser\">" + StreamS.escapeChatText(toUser) + " : </span><span class=\"pesanpenonton\">" + StreamS.escapeChatText(toMsg) + "</span></div>')");
    }

    void hostMessage(String time, String hname, String msg) {
        // A plain host line uses the host classes for both name and text.
        chatArea.loadUrl("javascript:tambahChat('<div></div><div class=\"borderChatHost\"><span class=\"namahost\"> " + StreamS.escapeChatText(hname) + " : </span><span class=\"pesanhost\">" + StreamS.escapeChatText(msg) + "</span></div>')");
    }


    void sendGift(String time, String uname, String gqty, String giftId, String gname, String msg, String koin) {
        Log.d(TAG, "sendGift: gname : " + gname);
        // The gift picture URL is the gift image base URL plus the gift id; the URL passes through
        // escapeChatText before it goes into the img tag.
        String giftPic = "<img class=\"chat-image-gift\" src=\"" + StreamS.escapeChatText(config.getImgGUrl() + giftId) + "\"\\>";
        Log.d("SiaranAct", "after edit payload : " + giftPic);
        GiftMessage(time, uname, gqty, gname, giftPic, koin, giftId);
    }

    private void GiftMessage(String time, String uname, String gQty, String gName, String msg, String koin, String giftId) {
        Log.d("SiaranAct", "on gift message, uname : " + uname);

        // The name, gift name and quantity are passed through escapeChatText, while msg is the img
        // markup from sendGift and is inserted as it is, so it renders.
        chatArea.loadUrl("javascript:tambahChat('<div></div><div class=\"borderChatVisitor\"><span class=\"namapenonton\"> " + StreamS.escapeChatText(uname) + " memberikan " + StreamS.escapeChatText(gName) + "</span> <span class=\"pesanpenonton\">" + msg + " x" + StreamS.escapeChatText(gQty) + " </span></div>')");
    }

    private void refreshVpl() {
        // Fetches the current VIP seats for this broadcast, usually after a hot-seat message.
        params = "{\"mode\":\"" + ress.getString(R.string.mode_a15) + "\",\"sid\":\"" + config.getSd() + "\",\"uid\":\"" + userSession.getUsID() + "\",\"token\":\"" + userSession.getUsTN() + "\",\"bc_id\":\"" + room.getId() + "\",\"lang\":\"" + config.getLang() + "\"}";
        HttpPole.post(context, ress.getString(R.string.bau), params).responseHandler(new HttpPoleHandler() {
            @Override
            public void onPoleSuccess(String result) {
                Log.d(TAG, "onPoleSuccess: refresh vpl : " + result);
                JSONObject obj;
                try {
                    obj = new JSONObject(result);
                    switch (obj.optInt(ress.getString(R.string.arp_ress))) {
                        case 1:
                            // On result 1 the user's coin balance in the session is updated before
                            // the seats are redrawn.
                            userSession.setUsCN(obj.getJSONObject(ress.getString(R.string.er_nm4)).optString(ress.getString(R.string.gft_cn)));
                            updateVpl(obj.getJSONObject(ress.getString(R.string.er_nm2)).getJSONArray(ress.getString(R.string.er_dt12)));
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPoleFailed(String error) {

            }
        });
    }

    /**
     * A null or empty array keeps the current seats. Otherwise it parses, clears isVplLoad and
     * redraws.
     */
    void updateVpl(JSONArray array) {
        vpl.setContext(context);
        if (array != null) {
            if (array.length() > 0) {
                vpl.parse(array);
                isVplLoad = false;
                initVpl();
            }
        }
    }

    private void initDetailVisitor(final ClassViewer viewer) {
        // The card is switched to viewer mode first: Gold and Fans labels, X Kick, and the
        // following section visible.
        initSummaryDialog(false);
        // Viewers with id -1 are shown from local data with zero counts and no kick button, and no
        // request is made.
        if (viewer.getId().equals("-1")) {
            detVwBtnKick.setVisibility(View.INVISIBLE);
            detVwTextName.setText(viewer.getName().replace(" ", ""));
            Glide.with(activity).load(Uri.parse(config.getImgUsUrl() + viewer.getPc())).asBitmap().placeholder(R.drawable.img_default_host).into(new BitmapImageViewTarget(detVwImg) {
                @Override
                protected void setResource(Bitmap resource) {
                    super.setResource(resource);
                    RoundedBitmapDrawable round = RoundedBitmapDrawableFactory.create(ress, resource);
                    round.setCircular(true);
                    detVwImg.setImageDrawable(round);
                }
            });
            Glide.with(activity).load(config.getImgLUrl() + viewer.getLvlPc()).asBitmap().placeholder(R.drawable.img_default_host).into(detVwLvl);

            detVwTextGold.setText("0");
            detVwTextFans.setText("0");
            detVwTextFollower.setText("0");
            detVwRoot.setVisibility(View.VISIBLE);
        } else {
            // Other viewers are looked up by their encoded id. Their name, picture, level, gold,
            // fans and followers fill the card, and the kick button appears.
            params = "{\"mode\":\"" + ress.getString(R.string.mode_a16) + "\",\"sid\":\"" + config.getSd() + "\",\"uid\":\"" + userSession.getUsID() + "\",\"token\":\"" + userSession.getUsTN() + "\",\"fuid_encode\":\"" + viewer.getId() + "\",\"lang\":\"" + config.getLang() + "\"}";
            Log.d(TAG, "friendLayoutGo: params : " + params);
            HttpPole.post(context, ress.getString(R.string.bau), params).responseHandler(new HttpPoleHandler() {
                @Override
                public void onPoleSuccess(String result) {
                    Log.d(TAG, "onPoleSuccess: friendLayoutGo: result : " + result);
                    JSONObject obj;
                    try {
                        obj = new JSONObject(result);
                        detVwTextName.setText(obj.optString(ress.getString(R.string.er_nme)));
                        Glide.with(activity).load(Uri.parse(config.getImgUsUrl() + obj.optString(ress.getString(R.string.er_pc)))).asBitmap().placeholder(R.drawable.img_default_host).into(new BitmapImageViewTarget(detVwImg) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                super.setResource(resource);
                                RoundedBitmapDrawable round = RoundedBitmapDrawableFactory.create(ress, resource);
                                round.setCircular(true);
                                detVwImg.setImageDrawable(round);
                            }
                        });
                        Glide.with(activity).load(config.getImgLUrl() + Uri.parse(obj.optString(ress.getString(R.string.er_lv)))).asBitmap().placeholder(R.drawable.img_default_host).into(detVwLvl);
                        detVwTextGold.setText(obj.optString(ress.getString(R.string.er_gd)));
                        detVwTextFans.setText(obj.optString(ress.getString(R.string.lg_nfs)));
                        detVwTextFollower.setText(obj.optString(ress.getString(R.string.lg_nfl)));
                        selectedIdVwr = viewer.getId();
                        detVwBtnKick.setVisibility(View.VISIBLE);
                        detVwRoot.setVisibility(View.VISIBLE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // On failure the card opens with whatever it showed before and no kick button.
                @Override
                public void onPoleFailed(String error) {
                    detVwBtnKick.setVisibility(View.INVISIBLE);
                    detVwRoot.setVisibility(View.VISIBLE);
                }
            });
        }

    }

    private void kickVwr(ClassViewer vwrKicked) {
        // Sends action 3 with the room's user id and the viewer's id, type and JSON-quoted name,
        // each with a leading space inside the value, plus the token.
        wsInstance.sendTextMessage("{\n" +
                "\t\"ws_g_action\": \"3\",\n" +
                "\t\"ws_g_room\": \" " + room.getUsrIdEc() + "\",\n" +
                "\t\"ws_g_id\": \" " + vwrKicked.getId() + "\",\n" +
                "\t\"ws_g_type\": \" " + vwrKicked.getTipe() + "\",\n" +
                "\t\"ws_g_uname\": " + JSONObject.quote(" " + vwrKicked.getName()) + ",\n" +
                "\t\"ws_g_tkn\": \"" + md5Token + "\"\n" +
                "}");
        // The entry is removed locally at the stored index and the strip is redrawn without
        // waiting for the server.
        vwr.getListVws().remove(posVwrSelected);
        adapterVw.updateData(vwr.getListVws());
        detVwRoot.setVisibility(View.GONE);
        Log.d(TAG, "kickVwr: params to kick : " + params);
    }

    /**
     * Toggles the shared detail card. False gives viewer mode: the following section, Gold, Fans
     * and X Kick. True gives summary mode: Income, Duration and a visible OK button.
     */
    private void initSummaryDialog(boolean valid) {
        if (!valid) {
            //show layout following
            detVwLayoutFollowing.setVisibility(View.VISIBLE);
            detVwTextG.setText("Gold");
            detVwTextFn.setText("Fans");
            detVwBtnKick.setText("X Kick");
        } else {
            detVwLayoutFollowing.setVisibility(View.GONE);
            detVwTextG.setText("Income");
            detVwTextFn.setText("Duration");
            detVwBtnKick.setText("OK");
            detVwBtnKick.setVisibility(View.VISIBLE);
        }
    }



    //facebook

    private AccessToken accessToken;

    /**
     * Creates the callback manager once and registers a login callback that runs two rounds. The
     * first success requests publish permission; the second stores the token and shares the link.
     */
    private void initFb() {
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(context);
        }

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.d(TAG, "onSuccess: " + isPublishAction);
                        if (!isPublishAction) {
                            Toast.makeText(activity, "OnSuccess FB, publish action", Toast.LENGTH_SHORT).show();
                            isPublishAction = true;
                            LoginManager.getInstance().logInWithPublishPermissions(activity, Arrays.asList("publish_actions"));
                        } else {
                            accessToken = loginResult.getAccessToken();
                            Toast.makeText(activity, "share link to FB", Toast.LENGTH_SHORT).show();
                            shareLinkToFb();
                        }

                    }

                    @Override
                    public void onCancel() {
                        Toast.makeText(activity, "onCancel", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Toast.makeText(activity, "facebook exception " + error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Watches for token changes and reads the current token. 50 ms later it sets the share icon
     * and isBinded from whether a non-empty token exists.
     */
    private void checkBindFb() {
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(activity);
        }
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken,
                                                       AccessToken currentAccessToken) {
                // The tracker only replaces accessToken when a new token arrives; a null new token
                // keeps the old value.
                if (oldAccessToken != null) {
                    Log.d(TAG, "onCurrentAccessTokenChanged: " + "old access Token present");
                } else {
                    Log.d(TAG, "onCurrentAccessTokenChanged: " + "old access token null");
                }
                if (currentAccessToken != null) {
                    accessToken = currentAccessToken;
                    Log.d(TAG, "onCurrentAccessTokenChanged: " + "new access Token received");
                } else {
                    Log.d(TAG, "onCurrentAccessTokenChanged: " + "new access token null");
                }
            }
        };

        accessToken = AccessToken.getCurrentAccessToken();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (accessToken != null && !accessToken.getToken().equals("")) {
                    Log.d(TAG, "run: get current access token : ");
                    btnShareFb.setImageResource(R.drawable.img_ic_fbshare_on);
                    isBinded = true;
                } else {
                    Log.d(TAG, "run: get current access token null");
                    btnShareFb.setImageResource(R.drawable.img_ic_fbshare_off);
                    isBinded = false;
                }
            }
        }, 50);

    }

    /**
     * Posts the room link, a fixed site address plus room.getAlias(), to the user's feed through
     * the Graph API, and reports the outcome in a toast.
     */
    private void shareLinkToFb() {

        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(context);
        }

        // This local Bundle has the same name as the params field and leaves the field untouched.
        Bundle params = new Bundle();
        params.putString("link", "http://www.broadcast-site.example/" + room.getAlias());

        GraphRequest graphRequest = new GraphRequest(accessToken, "/me/feed", params, HttpMethod.POST, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse graphResponse) {
                Log.d(TAG, "onCompleted: shareFB : " + graphResponse);
                Log.d(TAG, "onCompleted: shareFB : " + graphResponse.getRawResponse());
                Log.d(TAG, "onCompleted: shareFB : " + graphResponse.getJSONObject());
                Log.d(TAG, "onCompleted: shareFB : " + graphResponse.getError());
                if (graphResponse.getError() == null) {
                    Toast.makeText(activity, "Your link has been shared!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, "Share failed.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        graphRequest.executeAsync();
    }


    //inner class

    private class StreamData {
        /**
         * Stream settings from the server reply. Numbers stay 0 and strings null until parse runs.
         */
        String fullUrl, host, app, strName;
        int port;
        int fps, bitrate, wFrame, hFrame, kfr;
        boolean abr;

        public StreamData() {
        }

        public String getFullUrl() {
            return fullUrl;
        }

        public String getHost() {
            return host;
        }

        public int getPort() {
            return port;
        }

        public String getApp() {
            return app;
        }

        public String getStrName() {
            return strName;
        }

        public int getFps() {
            return fps;
        }

        public int getBitrate() {
            return bitrate;
        }

        public int getwFrame() {
            return wFrame;
        }

        public int gethFrame() {
            return hFrame;
        }

        public int getKfr() {
            return kfr;
        }

        public boolean isAbr() {
            return abr;
        }

        /**
         * Reads each setting as a string by its resource-named key, then converts size, numbers
         * and the adaptive-bitrate flag in separate steps.
         */
        public void parse(JSONObject stream) {
            fullUrl = stream.optString(ress.getString(R.string.str_fullUrl));
            host = stream.optString(ress.getString(R.string.str_host));
            app = stream.optString(ress.getString(R.string.str_app));
            strName = stream.optString(ress.getString(R.string.str_nme));

            genSize(stream.optString(ress.getString(R.string.str_res)));
            genNumber(
                    stream.optString(ress.getString(R.string.str_port)),
                    stream.optString(ress.getString(R.string.str_fps)),
                    stream.optString(ress.getString(R.string.str_btr)),
                    stream.optString(ress.getString(R.string.str_kfr))
            );
            genAbr(stream.optString(ress.getString(R.string.str_abr)));
        }

        /**
         * Takes the first digits-x-digits pair found anywhere in the text, so "1280x720" and "res
         * 640x360p" give 1280 by 720 and 640 by 360. Text without such a pair makes group throw
         * IllegalStateException.
         */
        void genSize(String res) {
            Pattern pattern = Pattern.compile("(\\d+)x(\\d+)");
            Matcher matcher = pattern.matcher(res);
            matcher.find();
            wFrame = Integer.parseInt(matcher.group(1));
            hFrame = Integer.parseInt(matcher.group(2));
        }

        /**
         * Each value must be plain decimal text; an empty or non-numeric string makes
         * Integer.parseInt throw NumberFormatException.
         */
        void genNumber(String port, String fps, String btr, String kfr) {
            this.port = Integer.parseInt(port);
            this.fps = Integer.parseInt(fps);
            this.bitrate = Integer.parseInt(btr);
            this.kfr = Integer.parseInt(kfr);
        }

        /**
         * Only the exact text "1" turns adaptive bitrate on; anything else, including an empty
         * string, turns it off.
         */
        void genAbr(String abr) {
            if (abr.equals("1")) {
                this.abr = true;
            } else {
                this.abr = false;
            }
        }
    }
}
