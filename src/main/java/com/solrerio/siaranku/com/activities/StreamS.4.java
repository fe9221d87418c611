package com.solrerio.siaranku.com.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.facebook.CallbackManager;
import com.koushikdutta.ion.Ion;
import com.solrerio.siaranku.com.R;
import com.solrerio.siaranku.com.caches.SiarankuConfiguration;
import com.solrerio.siaranku.com.caches.SiarankuUser;
import com.solrerio.siaranku.com.interfaces.HttpPoleHandler;
import com.solrerio.siaranku.com.models.ClassDictionary;
import com.solrerio.siaranku.com.models.ClassRoom;
import com.solrerio.siaranku.com.models.ClassViewer;
import com.solrerio.siaranku.com.models.Dp;
import com.solrerio.siaranku.com.models.HorizontalListView;
import com.solrerio.siaranku.com.models.HttpPole;
import com.solrerio.siaranku.com.models.OpenAppRate;
import com.solrerio.siaranku.com.models.PopImage;
import com.solrerio.siaranku.com.models.SizeScreen;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Screen for one stream room. It listens for both android.media.MediaPlayer and ijk IMediaPlayer
 * prepare and error events, so either player can report to it.
 */
public class StreamS extends AppCompatActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, TextView.OnEditorActionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        IMediaPlayer.OnPreparedListener, IMediaPlayer.OnErrorListener, View.OnTouchListener,
        ViewPager.OnPageChangeListener
{

    /**
     * Uses the runtime class's simple name, so a subclass logs under its own name.
     */
    final String TAG = this.getClass().getSimpleName();

    private int x, y;

    //------------VIDEO AREA

    ImageView ivFollH, ivHost, ivBuyVip, ivPlus;

    RelativeLayout lyoutVpl, lyoutEmo,
            lyoutGift, lyoutFollH, lyoutReqRoot, btnShSpd, lyoutFooter, lyoutMenu, vdFrame;

    LinearLayout lyoutReqMain, lyoutVisitor, lyoutFollHMain, giftPop1, giftPop2, giftPop3,
            lyoutNVw, lyoutGftMain, lyoutEmMain,
            lyoutVplMain, lyoutSendReq, lyoutFollHMid, lyoutChattingInner, lyoutChat, lyoutGetVipMain,
            lyoutGetVipMid, lyoutGetVipMfoot, errDialogMain, btnShowFollowH, giftRoot, shareStreamContent;
    FrameLayout frameReq, frameChat, lyoutGetVipHead, lyoutFollHHeader, lyoutChattingOuter, lyoutGetVipRoot;

    float txSize;

    FrameLayout lyoutSpd;

    ImageView ivReqMsc, ivVplPos1, ivVplPos2, ivVplPos3, ivVplPos4, ivVplPos5
            , ivLoader, ivErrDialog;

    TextView tvVplPos3, tvVplPos4, tvVplPos5, tvVplPos2, tvVplPos1;

    TextView tvVplRk1, tvVplRk2, tvVplRk3, tvVplRk4, tvVplRk5,
            tvSend, btnEmoClose;

    FrameLayout vdHolder;

    HorizontalListView LvVw;

    PopImage popImage;

    ClassViewer vwr;


    Point p;

    /**
     * Set before a share starts. onActivityResult reads each flag once and then clears it.
     */
    boolean isShareFb, isShareTw;

    SiarankuConfiguration config;
    SiarankuUser userSession;

    Resources ress;

    CallbackManager callbackManager;

    ClassDictionary dics;

    Context context;

    Activity activity;

    /**
     * Loads the animated GIF from the app assets into ivLoader through Ion.
     */
    private void initLoader() {
        Ion.with(activity).load("file:///android_asset/loader.gif")
                .intoImageView(ivLoader);
    }

    private void initViewPager() {

    }

    void setTextFromDics() {


        tvSend.setText(dics.getSend());

    }

    Runnable outRunnable;

    /**
     * Reset to 0 by outRunnable.
     */
    int isOut;

    TextView btnFollH;

    void setViewSize() {


        // Every size below is a percentage of this screen size. p must be set before initVdArea
        // and the rest run. These edits change each view's existing params in place, so they apply
        // on the next layout pass.
        p = SizeScreen.get(context);

        initVdArea();


        RelativeLayout.LayoutParams gpParams = (RelativeLayout.LayoutParams) giftRoot.getLayoutParams();
        gpParams.width = p.x;
        // With p.y = 1920, the height is 422 and the bottom margin is 1152.
        gpParams.height = (p.y * 22) / 100;
        gpParams.bottomMargin = (p.y * 60) / 100;


        LinearLayout.LayoutParams gpParams1 = (LinearLayout.LayoutParams) giftPop1.getLayoutParams();
        LinearLayout.LayoutParams gpParams2 = (LinearLayout.LayoutParams) giftPop2.getLayoutParams();
        LinearLayout.LayoutParams gpParams3 = (LinearLayout.LayoutParams) giftPop3.getLayoutParams();

        // Each of the three pops gets 33% of the gift area height, so 99% in total. Integer
        // division rounds down: 422 * 33 / 100 = 139.
        gpParams1.height = (gpParams.height * 33) / 100;
        gpParams2.height = (gpParams.height * 33) / 100;
        gpParams3.height = (gpParams.height * 33) / 100;


        // room must be set before this runs. The comparison ignores case by lowercasing in the
        // default locale. Source "a" fills the frame, and any other source gets a fixed-ratio box.
        if (room.getSrc().toLowerCase().equals("a")) {

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);

            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            // Keeps a 1 px gap at the top, not zero.
            params.topMargin = 1;

            vdFrame.setLayoutParams(params);

            vdHolder.setLayoutParams(params2);

        } else {

            // Frame height is 69% of screen width and the holder is 62%. With p.x = 1080, that
            // gives 745 and 669.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    (p.x * 69) / 100);

            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (p.x * 62) / 100);

            // Pushes the video down by 10% of screen height, which is 192 when p.y = 1920.
            params.topMargin = (p.y * 10) / 100;

            vdFrame.setLayoutParams(params);

            vdHolder.setLayoutParams(params2);

        }


        RelativeLayout.LayoutParams paramsPopImg = (RelativeLayout.LayoutParams) popImage.getLayoutParams();

        paramsPopImg.width = (p.x * 75) / 100;

        paramsPopImg.height = (p.x * 75) / 100;

        RelativeLayout.LayoutParams paramsLayoutShare = (RelativeLayout.LayoutParams) shareStreamContent.getLayoutParams();

        paramsLayoutShare.height = (p.y * 10) / 100;


        RelativeLayout.LayoutParams paramsIvLoader = (RelativeLayout.LayoutParams) ivLoader.getLayoutParams();

        paramsIvLoader.width = (p.x * 40) / 100;

        paramsIvLoader.height = (p.x * 40) / 100;


        RelativeLayout.LayoutParams paramsChatting = (RelativeLayout.LayoutParams) lyoutChattingOuter.getLayoutParams();

        paramsChatting.height = (p.y * 35) / 100;
        paramsChatting.leftMargin = (p.x * 2) / 100;
        paramsChatting.rightMargin = (p.x * 2) / 100;


        LinearLayout.LayoutParams paramsInnerChat = (LinearLayout.LayoutParams) lyoutChattingInner.getLayoutParams();


        // The inner list, chat bar and chat frame are 88%, 16% and 18% of the outer chat height.
        // With an outer height of 672, they are 591, 107 and 120.
        paramsInnerChat.height = (paramsChatting.height * 88) / 100;


        LinearLayout.LayoutParams paramsChat = (LinearLayout.LayoutParams) lyoutChat.getLayoutParams();

        paramsChat.height = (paramsChatting.height * 16) / 100;

        RelativeLayout.LayoutParams paramsFChat = (RelativeLayout.LayoutParams) frameChat.getLayoutParams();

        paramsFChat.height = (paramsChatting.height * 18) / 100;

        //END CHAT AREA SET HEIGHT


        //******START MENU AREA SET HEIGHT

        LinearLayout.LayoutParams paramsMenu = (LinearLayout.LayoutParams) lyoutMenu.getLayoutParams();
        paramsMenu.height = (p.y * 25) / 100;

        FrameLayout.LayoutParams paramsVs = (FrameLayout.LayoutParams) lyoutVisitor.getLayoutParams();
        paramsVs.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        // Computed in double so the 1.5% is not truncated early. 1080 * 1.5 / 100 = 16.2, cast to
        // 16.
        paramsVs.topMargin = (int) ((p.x * (double) 1.5) / 100);
        paramsVs.leftMargin = (p.x * 2) / 100;


        LinearLayout.LayoutParams paramsBtnFoll = (LinearLayout.LayoutParams) btnShowFollowH.getLayoutParams();
        paramsBtnFoll.height = (p.x * 11) / 100;

        paramsBtnFoll.width = (p.x * 32) / 100;


        LinearLayout.LayoutParams paramsIvHost = (LinearLayout.LayoutParams) ivHost.getLayoutParams();
        paramsIvHost.height = (p.x * 11) / 100;

        paramsIvHost.width = (p.x * 11) / 100;


        LinearLayout.LayoutParams paramsLvVw = (LinearLayout.LayoutParams) LvVw.getLayoutParams();
        paramsLvVw.height = (p.x * 15) / 100;

        LinearLayout.LayoutParams paramNVw = (LinearLayout.LayoutParams) lyoutNVw.getLayoutParams();
        paramNVw.gravity = Gravity.TOP;

        FrameLayout.LayoutParams paramsBtnSpd = (FrameLayout.LayoutParams) btnShSpd.getLayoutParams();
        // Places the spender button just under the follow button: its height plus 2.5% of width.
        // With p.x = 1080, that is 118 + 27 = 145.
        paramsBtnSpd.topMargin = paramsBtnFoll.height + (int) ((p.x * (double) 2.5) / 100);
        paramsBtnSpd.leftMargin = (p.x * 2) / 100;


        LinearLayout.LayoutParams paramsGFoott = (LinearLayout.LayoutParams) lyoutFooter.getLayoutParams();

        paramsGFoott.leftMargin = (p.x * 2) / 100;
        paramsGFoott.rightMargin = (p.x * 2) / 100;


        //gift & emotican ----------

        RelativeLayout.LayoutParams paramsGift = (RelativeLayout.LayoutParams) lyoutGftMain.getLayoutParams();

        paramsGift.height = (p.y * 42) / 100;
        paramsGift.width = (p.x);


        RelativeLayout.LayoutParams paramsEmo = (RelativeLayout.LayoutParams) lyoutEmMain.getLayoutParams();

        paramsEmo.height = (p.y * 53) / 100;
        paramsEmo.width = (p.x);


        LinearLayout.LayoutParams paramsBtnClose = (LinearLayout.LayoutParams) btnEmoClose.getLayoutParams();

        paramsBtnClose.width = (p.x);
        paramsBtnClose.height = (p.x * 8) / 100;


        RelativeLayout.LayoutParams paramsVplMn = (RelativeLayout.LayoutParams) lyoutVplMain.getLayoutParams();

        paramsVplMn.height = (p.y * 29) / 100;
        paramsVplMn.width = (p.x);


        LinearLayout.LayoutParams paramsIvPos1 = (LinearLayout.LayoutParams) ivVplPos1.getLayoutParams();
        LinearLayout.LayoutParams paramsIvPos2 = (LinearLayout.LayoutParams) ivVplPos2.getLayoutParams();
        LinearLayout.LayoutParams paramsIvPos3 = (LinearLayout.LayoutParams) ivVplPos3.getLayoutParams();
        LinearLayout.LayoutParams paramsIvPos4 = (LinearLayout.LayoutParams) ivVplPos4.getLayoutParams();
        LinearLayout.LayoutParams paramsIvPos5 = (LinearLayout.LayoutParams) ivVplPos5.getLayoutParams();

        paramsIvPos1.width = (p.x * 18) / 100;
        paramsIvPos1.height = (p.x * 18) / 100;

        paramsIvPos2.width = (p.x * 18) / 100;
        paramsIvPos2.height = (p.x * 18) / 100;

        paramsIvPos3.width = (p.x * 18) / 100;
        paramsIvPos3.height = (p.x * 18) / 100;

        paramsIvPos4.width = (p.x * 18) / 100;
        paramsIvPos4.height = (p.x * 18) / 100;

        paramsIvPos5.width = (p.x * 18) / 100;
        paramsIvPos5.height = (p.x * 18) / 100;


        RelativeLayout.LayoutParams paramsReqMn = (RelativeLayout.LayoutParams) lyoutReqMain.getLayoutParams();

        paramsReqMn.height = (p.y * 42) / 100;
        paramsReqMn.width = (p.x);


        LinearLayout.LayoutParams paramsFReq = (LinearLayout.LayoutParams) frameReq.getLayoutParams();


        paramsFReq.height = (p.x * 14) / 100;


        FrameLayout.LayoutParams paramsSReq = (FrameLayout.LayoutParams) lyoutSendReq.getLayoutParams();


        paramsSReq.height = (p.x * 11) / 100;


        LinearLayout.LayoutParams paramsIvMsc = (LinearLayout.LayoutParams) ivReqMsc.getLayoutParams();


        paramsIvMsc.height = (p.x * 8) / 100;
        paramsIvMsc.width = (p.x * 8) / 100;


        RelativeLayout.LayoutParams paramsFollHMn = (RelativeLayout.LayoutParams) lyoutFollHMain.getLayoutParams();


        paramsFollHMn.width = (p.x * 80) / 100;


        LinearLayout.LayoutParams paramsFollHHd = (LinearLayout.LayoutParams) lyoutFollHHeader.getLayoutParams();


        paramsFollHHd.height = (p.x * 25) / 100;


        LinearLayout.LayoutParams paramsIvFollH = (LinearLayout.LayoutParams) ivFollH.getLayoutParams();


        paramsIvFollH.height = (p.x * 22) / 100;
        paramsIvFollH.width = (p.x * 22) / 100;


        LinearLayout.LayoutParams paramsbtnFoll = (LinearLayout.LayoutParams) btnFollH.getLayoutParams();


        paramsbtnFoll.height = (p.x * 11) / 100;


        LinearLayout.LayoutParams paramsFollHMd = (LinearLayout.LayoutParams) lyoutFollHMid.getLayoutParams();


        paramsFollHMd.height = (p.x * 18) / 100;


        //VIP LAYOUT SET SIZE ----------------

        FrameLayout.LayoutParams paramsVpDataMn = (FrameLayout.LayoutParams) lyoutGetVipMain.getLayoutParams();


        paramsVpDataMn.width = (p.x * 75) / 100;


        LinearLayout.LayoutParams paramsVpDataHd = (LinearLayout.LayoutParams) lyoutGetVipHead.getLayoutParams();


        paramsVpDataHd.height = (p.x * 55) / 100;


        FrameLayout.LayoutParams paramsVpIVHd = (FrameLayout.LayoutParams) ivBuyVip.getLayoutParams();


        paramsVpIVHd.width = (p.x * 40) / 100;
        paramsVpIVHd.height = (p.x * 40) / 100;


        LinearLayout.LayoutParams paramsVpDataMd = (LinearLayout.LayoutParams) lyoutGetVipMid.getLayoutParams();


        paramsVpDataMd.height = (p.x * 24) / 100;
        paramsVpDataMd.leftMargin = (p.x * 4) / 100;
        paramsVpDataMd.rightMargin = (p.x * 4) / 100;


        LinearLayout.LayoutParams paramsVpDataFt = (LinearLayout.LayoutParams) lyoutGetVipMfoot.getLayoutParams();


        paramsVpDataFt.height = (p.x * 24) / 100;

        paramsVpDataFt.leftMargin = (p.x * 2) / 100;
        paramsVpDataFt.rightMargin = (p.x * 2) / 100;

        paramsVpDataFt.bottomMargin = (p.x * 2) / 100;


        //ERROR DIALOG LYOUT ----------------------------------


        RelativeLayout.LayoutParams paramsErrMain = (RelativeLayout.LayoutParams) errDialogMain.getLayoutParams();


        paramsErrMain.width = (p.x * 65) / 100;


        RelativeLayout.LayoutParams paramsIvErr = (RelativeLayout.LayoutParams) ivErrDialog.getLayoutParams();


        paramsIvErr.width = (p.x * 8) / 100;
        paramsIvErr.height = (p.x * 8) / 100;


        // Base text size comes from 3% of width passed through Dp.get, then divided by 1.2. Pos
        // labels use 5% / 1.75 and rank labels use 5% / 2.
        txSize = Dp.get(context, (p.x * 3) / 100) / (float) 1.2;

        float txSize2 = Dp.get(context, (p.x * 5) / 100) / (float) 1.75;

        float txSize3 = Dp.get(context, (p.x * 5) / 100) / (float) 2;


        // List items are square at 70% of the list height. With p.x = 1080, the list is 162 and
        // items are 113.
        loadListVw((paramsLvVw.height * 70) / 100, (paramsLvVw.height * 70) / 100, txSize);


        tvVplPos1.setTextSize(txSize2);
        tvVplPos2.setTextSize(txSize2);
        tvVplPos3.setTextSize(txSize2);
        tvVplPos4.setTextSize(txSize2);
        tvVplPos5.setTextSize(txSize2);


        tvVplRk1.setTextSize(txSize3);
        tvVplRk2.setTextSize(txSize3);
        tvVplRk3.setTextSize(txSize3);
        tvVplRk4.setTextSize(txSize3);
        tvVplRk5.setTextSize(txSize3);


        // These run after p is set and receive the same screen size.
        initSpender(p);
        initGridEmo(p);
        initReq(p);

        // Only the exact string "1" shows the plus icon. Any other value hides it.
        if (room.getIsFLW().equals("1")) {
            ivPlus.setVisibility(View.VISIBLE);
        } else {
            ivPlus.setVisibility(View.GONE);
        }

        // Exists only after setViewSize has run. When executed, it resets isOut to 0.
        outRunnable = new Runnable() {
            @Override
            public void run() {
                isOut = 0;
            }
        };


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards the result to the Facebook callback only when a Facebook share was started. The
        // flag is then cleared so later results are not forwarded.
        if (isShareFb) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
            isShareFb = false;
        }
        // No handler is called for this result; only the flag is cleared.
        if (isShareTw) {

            isShareTw = false;
        }
    }

    /**
     * Hides every overlay panel, including the visitor bar and the spender button.
     */
    private void hideAllLayout() {

        lyoutVisitor.setVisibility(View.GONE);
        lyoutChattingOuter.setVisibility(View.GONE);
        lyoutEmo.setVisibility(View.GONE);
        lyoutGift.setVisibility(View.GONE);
        lyoutGetVipRoot.setVisibility(View.GONE);
        lyoutVpl.setVisibility(View.GONE);
        lyoutSpd.setVisibility(View.GONE);
        lyoutFollH.setVisibility(View.GONE);
        lyoutReqRoot.setVisibility(View.GONE);
        btnShSpd.setVisibility(View.GONE);

    }


    Timer refresh;
    ClassRoom room;
    String params;

    /**
     * Call once per screen. Each call creates a new Timer that polls on its own background thread.
     */
    void initTimerRefresh() {
        refresh = new Timer();

        // The first refresh runs 60 s after scheduling and then repeats every 60 s.
        refresh.schedule(new TimerTask() {
            @Override
            public void run() {


                // Rebuilt on every tick, so the current session, token, room id and vwr.btSz() are
                // sent. The params field is overwritten each time.
                params = "{\"mode\":\""
                        + ress.getString(R.string.mode_a14)
                        + "\",\"sid\":\""
                        + config.getSd()
                        + "\",\"uid\":\""
                        + userSession.getUsID()
                        + "\",\"token\":\""
                        + userSession.getUsTN()
                        + "\",\"bc_id\":\""
                        + room.getId()
                        + "\",\"curr_bot\":\""
                        + vwr.btSz()
                        + "\"}";

                Log.d(TAG, "run: timer refresh params : " + params);

                HttpPole.post(context, ress.getString(R.string.bau), params)
                        .responseHandler(new HttpPoleHandler() {
                            @Override
                            public void onPoleSuccess(String result) {


                                Log.d(TAG, "onPoleSuccess: refresh stream : " + result);

                                JSONObject obj;

                                try {

                                    obj = new JSONObject(result);

                                    // optInt returns 0 when the status key is missing or not
                                    // numeric. A response without a status therefore takes the
                                    // case 0 branch.
                                    switch (obj.optInt(ress.getString(R.string.arp_ress))) {


                                        case 0:

                                            // Shows the server message. Code -1 clears the user
                                            // session and -2 opens OpenAppRate. Other codes only
                                            // show the toast.
                                            Toast.makeText(activity, obj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT).show();


                                            if (obj.optInt(ress.getString(R.string.arp_ec)) == -1) {

                                                userSession.clear();

                                            } else if (obj.optInt(ress.getString(R.string.arp_ec)) == -2) {

                                                OpenAppRate.open(activity);


                                            }
                                            break;

                                        case 1:

                                            // getJSONObject and getJSONArray throw when a key is
                                            // missing. The catch below then skips the remaining
                                            // updates, but any updates before the missing section
                                            // stay applied. The order is host, bot, then spender.
                                            updateHostProfile(obj.getJSONObject(ress.getString(R.string.er_nm1)));


                                            updateBot(obj.getJSONObject(ress.getString(R.string.er_nm3))
                                                    .getJSONArray(ress.getString(R.string.er_dt3)));

                                            updateSpender(obj.getJSONObject(ress.getString(R.string.er_nm6)));

                                            break;
                                    }


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                            // Failures are ignored, and the next tick posts again.
                            @Override
                            public void onPoleFailed(String error) {

                            }

                        });

            }
        }, 60000, 60000);

    }


}
