package com.solrerio.siaranku.com.activities;
import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.priberio.player.widget.media.IjkVideoView;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.solrerio.siaranku.com.R;
import com.solrerio.siaranku.com.adapters.SpdAdapter;
import com.solrerio.siaranku.com.caches.SiarankuConfiguration;
import com.solrerio.siaranku.com.models.ClassEmo;
import com.solrerio.siaranku.com.models.ClassGift;
import com.solrerio.siaranku.com.models.ClassRoom;
import com.solrerio.siaranku.com.models.ClassRq;
import com.solrerio.siaranku.com.models.ClassViewer;
import com.solrerio.siaranku.com.models.PopImage;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import de.tavendo.autobahn.WebSocketConnection;
import java.util.Timer;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class StreamS extends AppCompatActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        TextView.OnEditorActionListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener,
        IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnErrorListener,
        View.OnTouchListener,
        ViewPager.OnPageChangeListener {
    final String TAG = getClass().getSimpleName();

    GestureDetector detector;

    /**
     * Back-press counter for the press-twice-to-leave rule, reset on exit.
     */
    int isOut = 0;

    private boolean isSingleTouch;

    // layout
    TextView tvMsgErrDialog;
    Spinner spn;

    RelativeLayout lyoutMenu,
            lyoutGift,
            lyoutReqRoot, lyoutVpl,
            lyoutFollH, lyoutGetVipRoot,
            errDialogRoot, vdFrame, btnShSpd;
    FrameLayout vdHolder;
    FrameLayout lyoutSpd, lyoutChattingOuter;
    LinearLayout shareStreamContent, lyoutVisitor;
    EditText edChat, edReq;

    Activity activity;
    Handler handler;

    // viewer
    View prevGiftView;

    // video
    IjkVideoView vdPlayer;
    VideoView vdPlayerBu;
    boolean isVdPrepared, isVdError;

    private int mDisplayWidth;
    private int mDisplayHeight;
    /**
     * Display size used for the portrait video frame percentages.
     */
    Point p;

    ClassEmo em;
    ClassGift gft;
    ClassViewer vwr, vwrClicked;
    ClassRq rq;
    ClassRoom room;
    GiftSelected giftSelected;
    HostProfile hostProfile;

    // server
    WebSocketConnection wsInstance;
    String params;
    GridView gridEmo;
    Timer bubbleTimer, timer, refresh;
    boolean isPaused;
    private boolean isDestroy;
    SiarankuConfiguration config;
    PopImage popImage;

    // follow friend host
    boolean ifAddFriend, ifVwrEx, isChat;
    /**
     * Id used by friend actions. It is kept from the last real viewer picked.
     */
    String fuid;    // follow / friend (user)

    // social share
    ShareDialog shareDialog;
    boolean isShareFb, isShareTw;

    boolean isLandscape;

    Resources ress;

    Runnable outRunnable;

    private boolean isBackUpMode;
    View decorView;

    VipData vplData;
    SpdAdapter spdAdapterD, spdAdapterW, spdAdapterM, spdAdapterA;
    ListView LvSpd;
    TextView btnSpdD, btnSpdW, btnSpdM, btnSpdA;

    @Override
    protected void onStart() {
        initTimerRefresh();
        super.onStart();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Playback restarts through toogleVidType only when onPause stopped it and the active
        // player is not already playing. isPaused stays set if the player is already running.
        if(isPaused) {
            if(isBackUpMode) {
                if(! vdPlayerBu.isPlaying()) {
                    toogleVidType();
                    isPaused = false;
                }
            }
            else if(! vdPlayer.isPlaying()) {
                toogleVidType();
                isPaused = false;
            }
        }
    }

    /**
     * A cancelled java.util.Timer accepts no new tasks, so onStart has to set up refresh again
     * after every pause. Playback is stopped only if it was running, and isPaused marks that
     * onResume should restart it.
     */
    @Override
    protected void onPause() {
        if(timer != null)
            timer.cancel();
        if(refresh != null)
            refresh.cancel();
        super.onPause();
        // isBackUpMode picks the player in use: vdPlayerBu (VideoView) when set, otherwise
        // vdPlayer (IjkVideoView). Only that one is stopped.
        if(isBackUpMode) {
            if(vdPlayerBu.isPlaying()) {
                vdPlayerBu.stopPlayback();
                isPaused = true;
            }
        }
        else if(vdPlayer.isPlaying()) {
            vdPlayer.stopPlayback();
            isPaused = true;
        }

    }

    @Override
    protected void onDestroy() {
        // isDestroy is set after super.onDestroy. The socket is closed and all three timers are
        // cancelled. popImage is used without a null check, so it must be set by now.
        super.onDestroy();
        isDestroy = true;
        if(wsInstance != null)
            if(wsInstance.isConnected())
                wsInstance.disconnect();

        if(timer != null)
            timer.cancel();
        if(bubbleTimer != null)
            bubbleTimer.cancel();
        if(refresh != null)
            refresh.cancel();
        if(isBackUpMode) {
            if(vdPlayerBu.isPlaying()) {
                vdPlayerBu.stopPlayback();
                isPaused = true;
            }
        }
        else if(vdPlayer.isPlaying()) {
            vdPlayer.stopPlayback();
            isPaused = true;
        }

        popImage.setVisibility(View.GONE);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Views have zero size before their first layout pass, so the display size is read from
        // lyoutMenu when the window gains focus.
        if(hasFocus) {
            mDisplayWidth = lyoutMenu.getWidth();
            mDisplayHeight = lyoutMenu.getHeight();
            Log.i(TAG, "onWindowFocusChanged: mDisplayW : " + mDisplayWidth);
            Log.i(TAG, "onWindowFocusChanged: mDisplayH : " + mDisplayHeight);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean isConsumed = false;

        switch (v.getId()) {
            case R.id.streamS_vd:
                // Video touches are consumed only in portrait. In landscape this returns false and
                // the touch passes on. The gesture detector gets events only while isSingleTouch
                // is set.
                if(! isLandscape) {
                    isConsumed = true;
                    if(event.getAction() == MotionEvent.ACTION_DOWN) {

                    }

                    else if(event.getAction() == MotionEvent.ACTION_UP) {

                    }
                    Log.d(TAG, "onTouch: motion_event : " + event.getAction() );
                    Log.d(TAG, "onTouch: motion_event : " + isSingleTouch );
                    if(isSingleTouch) {

                        detector.onTouchEvent(event);
                    }
                }
                break;
        }

        return isConsumed;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 1:
                Log.d(TAG, "onPageSelected: " + position);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.streamS_btn_spd:
                showSpdLyt();
                break;

            case R.id.streamS_btn_vpl:
                showVplLyt();
                break;

            case R.id.streamS_btn_req:
                isChat = false;
                showReqLyt();
                break;

            case R.id.streamS_btn_followH:
                initFFLayout("host", "");
                break;

            case R.id.streamS_btn_share:
                showLayoutShare();
                break;

            case R.id.streamS_btnExit:
                exitRoom();
                break;

            case R.id.streamS_btn_showEmo:
                showEmLyt();
                break;

            case R.id.streamS_btnShowGift:
                showGiftLyt();
                break;

            case R.id.streamS_btnVidType:
                toogleVidType();
                break;

            case R.id.streamS_img_chat:
                openKeyboard();
                break;

            case R.id.streamS_btnSend:
                if(wsInstance != null)
                    if(wsInstance.isConnected() && ! edChat.getText().toString().trim().equals("")) {
                        sendChatToWs(edChat.getText().toString());
                        edChat.setText("");
                    }
                break;

            case R.id.gift_tv_send:
                // position -1 means no gift is chosen. The coin check uses the gift price and the
                // spinner choice. With enough coins but no connected socket, nothing is sent and
                // no message is shown.
                if(giftSelected.position != -1) {
                    if(checkCoin(giftSelected.getPrice(), spn.getSelectedItem().toString())) {
                        if(wsInstance != null)
                            if(wsInstance.isConnected())
                                sendGiftToWs(giftSelected.getId(), spn.getSelectedItem().toString());
                    }
                    else
                        Toast.makeText(activity, "Koin tidak cukup", Toast.LENGTH_SHORT).show();

                }
                else
                    Toast.makeText(activity, "Silahkan memilih gift", Toast.LENGTH_SHORT).show();
                break;

            case R.id.spender_btnDay:
                // The four spender tabs map to indexes 0 day, 1 week, 2 month and 3 all. Each tab
                // resets the other labels before marking itself.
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

            case R.id.req_btnSendReq:
                if(!edReq.getText().toString().trim().equals("")) {
                    sendReq(edReq.getText().toString());
                    edReq.setText("");
                }
                break;

            case R.id.spender_btnClose:
                hideSpdLyt();
                break;

            case R.id.emo_btnClose:
                hideEmLyt();
                break;

            case R.id.req_root:
                hideReqLyt();
                isChat = false;
                break;

            case R.id.gift_root:
                hideGiftLyt();
                break;

            case R.id.vpl_root:
                hideVpltLyt();
                break;

            case R.id.vpl_btn_pos1:
                initVplLyout("1");
                break;

            case R.id.vpl_btn_pos2:
                initVplLyout("2");
                break;

            case R.id.vpl_btn_pos3:
                initVplLyout("3");
                break;

            case R.id.vpl_btn_pos4:
                initVplLyout("4");
                break;

            case R.id.vpl_btn_pos5:
                initVplLyout("5");
                break;

            case R.id.vplEv_root:
                lyoutGetVipRoot.setVisibility(View.GONE);
                break;

            case R.id.vplEv_btn_take:
                takeVip(vplData.pos);
                break;

            // share stream
            case R.id.share_stream_fb:
                // isShareFb and isShareTw record which share was started last. They are set only
                // when the dialog can actually show.
                if(ShareDialog.canShow(ShareLinkContent.class)) {
                    isShareFb = true;
                    isShareTw = false;

                    String link = "http://www.livestream.example/" + room.getNme();
                    Log.d(TAG, "onClick: link share fb : " + link );

                    ShareLinkContent linkContent = new ShareLinkContent.Builder()
                            .setContentUrl(Uri.parse(link))

                            .setContentDescription("")
                            .build();

                    shareDialog.show(linkContent);
                }
                break;

            case R.id.share_stream_tw:
                isShareTw = true;
                isShareFb = false;
                // The image URL is config.getImgBcUrl() joined directly to room.getPc(), with no
                // separator added.
                TweetComposer.Builder builder = new TweetComposer.Builder(this)
                        .text(room.getShrTxt())
                        .image(Uri.parse(config.getImgBcUrl() + room.getPc()));
                builder.show();
                break;

            case R.id.share_stream_more_opt:
                shareRoom();
                break;

            case R.id.share_stream_root:
                hideLayoutShare();
                break;

            case R.id.gift_lyout_buyC:
                tvMsgErrDialog.setText("You will be moved to purchase.");
                errDialogRoot.setVisibility(View.VISIBLE);
                break;

            case R.id.errDialog_btn_no:
                errDialogRoot.setVisibility(View.GONE);
                break;

            case R.id.errDialog_btn_yes:
                goToBuyC();
                break;

            case R.id.follH_root:
                lyoutFollH.setVisibility(View.GONE);
                break;

            case R.id.follH_btn_foll:
                // ifAddFriend selects friend mode (viewer panel) or follow mode (host panel). In
                // each mode hostProfile.isFollow() decides whether the tap undoes or makes the
                // link.
                if(ifAddFriend) {
                    if(ifVwrEx) {
                        if(hostProfile.isFollow())
                            unFriend(fuid);
                        else
                            addFriend(fuid);
                    }
                    else
                        Toast.makeText(activity, "Berhasil, menunggu konfirmasi.", Toast.LENGTH_SHORT).show();
                }
                else {
                    if(hostProfile.isFollow())
                        unFollowHost();
                    else
                        followHost();
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {

            case R.id.streamS_lv_visitor:
                vwrClicked = vwr.getListVws().get(position);
                Log.d(TAG, "onItemClick: vw selectted : " + vwrClicked.getId() );
                Log.d(TAG, "onItemClick: vw selectted : " + vwrClicked.getName() );
                Log.d(TAG, "onItemClick: vw selectted : " + vwrClicked.getPc() );
                Log.d(TAG, "onItemClick: vw selectted : " + vwrClicked.getLvl() );
                // The entry with id "-1" opens the panel without setting fuid, so fuid keeps the
                // last real viewer's id. ifVwrEx = false makes the follow button show a toast
                // instead of sending a friend request with that id.
                if(vwrClicked.getId().equals("-1")) {
                    ifVwrEx = false;
                    showFFLyt(vwrClicked);
                }
                else {
                    ifVwrEx = true;
                    fuid = vwrClicked.getId();
                    initFFLayout("friend", fuid);
                }
                break;

            case R.id.emo_grid:
                ClassEmo itemE = em.getListEmos().get(position);
                // The emoticon is added to whatever is already typed, wrapped in the oTag and cTag
                // strings. The chat field is cleared even when the socket is not connected.
                if(wsInstance != null)
                    if(wsInstance.isConnected())
                        sendChatToWs(edChat.getText().toString()
                                + ress.getString(R.string.oTag)
                                + itemE.getId()
                                + ress.getString(R.string.cTag));
                gridEmo.setEnabled(false);
                hideEmLyt();
                edChat.setText("");
                break;

            case R.id.gift_gridview:
                ClassGift item = gft.getListGifts().get(position);
                // Tapping the selected gift again clears the selection. Only position is reset to
                // -1. The old id and price stay, and the send button checks position alone.
                if(position == giftSelected.getPosition()) {     // pressed 2x
                    view.setBackgroundResource(R.drawable.drw_bg_transparent);
                    giftSelected.setPosition(-1);
                    return;
                }

                // Only one gift cell is highlighted at a time. The previous cell's background is
                // cleared before the new one is marked.
                if(prevGiftView == null) {
                    prevGiftView = view;
                    prevGiftView.setBackgroundResource(R.drawable.drw_gift_selected);
                }
                else {
                    prevGiftView.setBackgroundResource(R.drawable.drw_bg_transparent);
                    prevGiftView = view;
                    view.setBackgroundResource(R.drawable.drw_gift_selected);
                }
                giftSelected.setPosition(position);
                giftSelected.setId(item.getId());
                giftSelected.setPrice(item.getCoin());

                break;
            case R.id.req_lv_req:
                ClassRq req = rq.getListReqs().get(position);
                // Only requests with status "2" can be topped up. Taps on other rows do nothing.
                if(req.getStt().equals("2"))
                    topUpReq(req.getTid());
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean isConsumed = false;
        if(actionId == EditorInfo.IME_ACTION_SEND) {
            switch (v.getId()) {
                case R.id.streamS_edChat:
                    // IME send on the chat field is always consumed. On the request field it is
                    // consumed only when there is text, otherwise default handling runs.
                    if(wsInstance != null)
                        if(wsInstance.isConnected() && ! edChat.getText().toString().trim().equals("")) {
                            sendChatToWs(edChat.getText().toString());
                            edChat.setText("");
                        }
                    isConsumed = true;
                    break;

                case R.id.req_edReq:
                    if(! edReq.getText().toString().trim().equals("")) {
                        sendReq(edReq.getText().toString());
                        edReq.setText("");
                        isConsumed = true;
                    }
                    break;
            }
        }
        return isConsumed;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged: ");
        // Landscape hides the status bar, stretches both video containers to the full screen and
        // hides the overlays.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            );

            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );

            vdFrame.setLayoutParams(params);
            vdHolder.setLayoutParams(params2);

            hideAllLayout();

        }
        else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isLandscape = false;

            // Clearing all flags undoes the fullscreen flag set for landscape. The visitor list,
            // chat bar and spender button are shown again below.
            decorView.setSystemUiVisibility(0);

            if(room.getSrc().toLowerCase().equals("a")) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                );

                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT
                );

                vdFrame.setLayoutParams(params);
                vdHolder.setLayoutParams(params2);
            }
            else {
                // Portrait frames for sources other than "a" are sized from p with integer
                // percentages that truncate. For example, with p = (1080, 1920) the frame is 69%
                // of 1080 = 745 px tall, the holder is 62% of 1080 = 669 px, and the top margin is
                // 10% of 1920 = 192 px. p and room.getSrc() must be non-null before the first
                // rotation.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        (69 * (p.x))/100
                );

                RelativeLayout.LayoutParams params2 = new
                        RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT,
                        (62 * (p.x))/100
                );
                params.topMargin = (10 * (p.y))/100;

                vdFrame.setLayoutParams(params);
                vdHolder.setLayoutParams(params2);
            }
            lyoutVisitor.setVisibility(View.VISIBLE);
            lyoutChattingOuter.setVisibility(View.VISIBLE);
            btnShSpd.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Overlays close one per press in this fixed order. The share sheet goes first and the
        // follow panel last, and only when none is visible does the press count toward leaving.
        if(shareStreamContent.getVisibility() == View.VISIBLE)
            hideLayoutShare();
        else if(lyoutGift.getVisibility() == View.VISIBLE)
            hideGiftLyt();
        else if(lyoutGetVipRoot.getVisibility() == View.VISIBLE)
            lyoutGetVipRoot.setVisibility(View.GONE);
        else if(lyoutVpl.getVisibility() == View.VISIBLE)
            hideVpltLyt();
        else if(lyoutReqRoot.getVisibility() == View.VISIBLE)
            hideReqLyt();
        else if(lyoutSpd.getVisibility() == View.VISIBLE)
            hideSpdLyt();
        else if(lyoutFollH.getVisibility() == View.VISIBLE)
            lyoutFollH.setVisibility(View.GONE);


        else {
            // isOut counts back presses made while no overlay is open. The first press shows a
            // toast and posts outRunnable after 2400 ms. A later press with the count above 1
            // removes that pending runnable, so it cannot fire after exitRoom, and then resets the
            // count.
            isOut++;
            if(isOut > 1) {
                handler.removeCallbacks(outRunnable);
                exitRoom();
                isOut = 0;
            }
            else if(isOut <= 1) {
                Toast.makeText(activity, "Tekan sekali lagi untuk keluar", Toast.LENGTH_SHORT).show();
                handler.postDelayed(outRunnable, 2400);
            }
        }
    }

    // for IMedia Player
    @Override
    public void onPrepared(IMediaPlayer mp) {
        // isVdPrepared is set only when start() is called here. A player that is already playing
        // leaves it unchanged.
        if(! vdPlayer.isPlaying()) {
            vdPlayer.start();
            isVdPrepared = true;
        }

    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled by this listener. isVdError records that it
        // happened.
        isVdError = true;
        return true;
    }

}
