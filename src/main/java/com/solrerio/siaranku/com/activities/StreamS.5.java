package com.solrerio.siaranku.com.activities;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.priberio.player.widget.media.IjkVideoView;
import com.solrerio.siaranku.com.R;
import com.solrerio.siaranku.com.adapters.GiftAdapter;
import com.solrerio.siaranku.com.adapters.RqAdapter;
import com.solrerio.siaranku.com.adapters.SpdAdapter;
import com.solrerio.siaranku.com.caches.SiarankuConfiguration;
import com.solrerio.siaranku.com.caches.SiarankuUser;
import com.solrerio.siaranku.com.interfaces.HttpPoleHandler;
import com.solrerio.siaranku.com.models.ClassDictionary;
import com.solrerio.siaranku.com.models.ClassGift;
import com.solrerio.siaranku.com.models.ClassRoom;
import com.solrerio.siaranku.com.models.ClassRq;
import com.solrerio.siaranku.com.models.ClassSpender;
import com.solrerio.siaranku.com.models.ClassViewer;
import com.solrerio.siaranku.com.models.ClassVipListener;
import com.solrerio.siaranku.com.models.HttpPole;
import de.tavendo.autobahn.WebSocketConnection;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Live-stream room screen that coordinates the video player, the chat WebView, the WebSocket
 * connection and the VIP, spender, request and gift panels of the current room.
 */
public class StreamS extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener,
        AdapterView.OnItemClickListener, TextView.OnEditorActionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        IMediaPlayer.OnPreparedListener, IMediaPlayer.OnErrorListener,
        View.OnTouchListener {

    final String TAG = getClass().getSimpleName();
    Resources ress;
    SiarankuUser userSession;
    SiarankuConfiguration config;
    WebSocketConnection wsInstance;
    ClassViewer vwr;
    ClassRoom room;
    ClassRq rq;
    ClassSpender spd;
    ClassGift gft;
    ClassVipListener vpl;
    ClassDictionary dics;
    HostProfile hostProfile;
    RqAdapter adapterRq;
    SpdAdapter spdAdapterD, spdAdapterW, spdAdapterM, spdAdapterA;
    String params;
    Timer timer;
    Context context;
    Activity activity;
    Handler handler;
    Runnable dismissLoader;
    boolean PAUSED;
    private int mDisplayWidth, mDisplayHeight;

    View vdPlayerWait;
    ImageView ivHost, ivVplPos1, ivVplPos2, ivVplPos3, ivVplPos4, ivVplPos5, ivPlus;
    TextView tvName, tvVplPos1, tvVplRk1, tvVplPos2, tvVplRk2, tvVplPos3, tvVplRk3, tvVplPos4, tvVplRk4, tvVplPos5, tvVplRk5, tvGd, btnSpdD;
    TextView tvGftCn;
    EditText edChat;
    FrameLayout lyoutChattingOuter;
    RelativeLayout lyoutMenu;
    ListView LvReqs;
    WebView chatArea;

    /*
    flag status
     */
    boolean isVplLoad;
    boolean isChatAreaLoaded;
    boolean isVdPrepared;
    boolean isVdError;
    boolean isPrevFin;
    boolean isNextFin;
    private boolean isDestroy;
    IjkVideoView vdPlayer;
    VideoView vdPlayerBu;
    boolean isVidHD;
    private boolean isBackUpMode;
    String md5Token;

    Timer bubbleTimer;
    private int x, y;

    void initTimerBubble() {
        if (bubbleTimer == null) {
            bubbleTimer = new Timer();
            // The period is drawn once, when the timer is scheduled, as 450 to 599 ms. It stays
            // fixed until the timer is gone. The null check above means later calls never
            // reschedule.
            bubbleTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // x and y are written on the timer thread and read on the UI thread. Each
                    // bubble starts at the horizontal centre, 10 px above the bottom.
                    x = mDisplayWidth / 2;
                    y = mDisplayHeight - 10;

                    Log.i(TAG, "run: x, y" + x + ", " + y);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // While PAUSED, ticks keep firing but add no bubble.
                            if (!PAUSED) {
                                BubbleView newBubble = new BubbleView(getApplicationContext(), x, y);
                                lyoutMenu.addView(newBubble);
                                newBubble.startMovement();
                            }
                        }
                    });
                }
            }, 2000L, random.nextInt(150) + 450);
        }
    }

    Random random;

    void initRoom() {
        addSoftkeyboardAssistance();
        loadImg(config.getImgBcUrl() + room.getPc(), ivHost);
        tvName.setText(room.getNme().replace(" ", ""));
        tvGd.setText(room.getGd());
        edChat.setHint(dics.getChatWith() + " " + room.getNme());
        tvGftCn.setText(room.getUsrCoin());
        userSession.setUsCN(room.getUsrCoin()); // update user in session
        if (room.getIsFLW().equals("1")) {
            ivPlus.setVisibility(View.GONE);
        } else {
            ivPlus.setVisibility(View.VISIBLE);
        }
        // isVidHD is forced to true before every toogleVidType call, so the call sees the same
        // starting value whatever the previous room left.
        isVidHD = true;
        toogleVidType();
    }

    private void initPrevNextRoom() {
        // The guard keeps this method from touching views once isDestroy is set. Unlike initRoom,
        // it also re-shows the chat layout and leaves the video type alone.
        if (!isDestroy) {
            loadImg(config.getImgBcUrl() + room.getPc(), ivHost);
            tvName.setText(room.getNme().replace(" ", ""));
            tvGd.setText(room.getGd());
            lyoutChattingOuter.setVisibility(View.VISIBLE);
            edChat.setHint(dics.getChatWith() + " " + room.getNme());
            tvGftCn.setText(room.getUsrCoin());
            userSession.setUsCN(room.getUsrCoin()); // update user in session
            if (room.getIsFLW().equals("1")) {
                ivPlus.setVisibility(View.GONE);
            } else {
                ivPlus.setVisibility(View.VISIBLE);
            }
        }
    }

    private void runToogleVidType() {
        isVidHD = true;
        toogleVidType();
    }

    void exitRoom() {
        // The token is cleared before teardown, so anything checking md5Token after this sees the
        // room as left.
        md5Token = "";
        if (isBackUpMode) {
            if (vdPlayerBu.getVisibility() == View.VISIBLE && vdPlayerBu != null && vdPlayerBu.isPlaying()) {
                vdPlayerBu.stopPlayback();
            }
        } else if (vdPlayer.getVisibility() == View.VISIBLE && vdPlayer != null && vdPlayer.isPlaying()) {
            vdPlayer.stopPlayback();
        }
        // The socket is closed before finish() so no further room messages arrive.
        if (wsInstance.isConnected()) {
            wsInstance.disconnect();
        }
        // The result is set before finish() so the calling activity receives RESULT_OK.
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    WebView reqWebview;

    void initChatArea() {
        chatArea.loadUrl("file:///android_asset/chatView.html");
        chatArea.getSettings().setJavaScriptEnabled(true);
        chatArea.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Only the first finished load while the view is still INVISIBLE reveals it. Later
                // loads change nothing.
                if (chatArea.getVisibility() == View.INVISIBLE) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                chatArea.setBackgroundColor(0x01000000);
                                // Alpha 0xF2 is 242 of 255, so the request view is about 95%
                                // opaque dark grey.
                                reqWebview.setBackgroundColor(0xF2333333);
                            } else {
                                chatArea.setBackgroundColor(Color.TRANSPARENT);
                                reqWebview.setBackgroundColor(0xF2333333);
                            }
                            // isChatAreaLoaded becomes true only after this 400 ms delay. The poll
                            // in initTimerChatArea cannot connect before it.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    chatArea.setVisibility(View.VISIBLE);
                                    isChatAreaLoaded = true;
                                }
                            }, 400);
                        }
                    });
                }
            }
        });
    }


    void initTimerChatArea() {

        // Any previous connection is dropped, so connectToWS runs on a fresh socket after a room
        // change.
        if (wsInstance.isConnected()) {
            wsInstance.disconnect();

        }
        timer = new Timer();
        // poll until the chat page is loaded and the video is ready (or failed), then connect
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.d(TAG, "run: chat area loader : " + isChatAreaLoaded);
                Log.d(TAG, "run: prev host : " + isPrevFin);
                Log.d(TAG, "run: next host : " + isNextFin);
                // The poll connects once the chat page is loaded and the video has either prepared
                // or failed. A failed video does not block the chat. It first checks 2000 ms after
                // scheduling, then every 1000 ms.
                if ((isChatAreaLoaded && isVdPrepared) || (isChatAreaLoaded && isVdError)) {
                    timer.cancel();
                    // The flags are reset before connecting, so the next room switch waits for its
                    // own chat load and video result.
                    isChatAreaLoaded = false;
                    isVdPrepared = false;
                    isVdError = false;
                    isPrevFin = false;
                    isNextFin = false;

                    connectToWS();
                    vdPlayerWait.setVisibility(View.GONE);
                    handler.postDelayed(dismissLoader, 1000);
                }
            }
        }, 2000, 1000);
    }


    GridView gridGft;

    void initGridGft() {
        // The adapter is built only once. Later calls leave the gift grid as it is.
        if (gridGft.getAdapter() == null) {
            GiftAdapter adapter = new GiftAdapter(activity, gft.getListGifts());
            gridGft.setAdapter(adapter);
            gridGft.setOnItemClickListener(this);
        }
    }


    void initVpl() {
        if (!isVplLoad) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < vpl.getListBVips().size(); i++) {
                        ClassVipListener item = vpl.getListBVips().get(i);
                        // Only positions "1" to "5" fill a slot; any other value is ignored. A
                        // slot with no matching item keeps its earlier content.
                        switch (item.getPos()) {
                            case "1":
                                loadImgVpl(config.getImgUsUrl() + item.getPc(), ivVplPos1);
                                tvVplPos1.setText(item.getNme());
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
                            default:
                                break;
                        }
                    }
                }
            });
            // The flag is set as soon as the update is posted, before the runnable has run.
            isVplLoad = true;
        }
    }

    void refreshVpl() {
        params = "{\"mode\":\"" + ress.getString(R.string.mode_a15) + "\",\"sid\":\"" + config.getSd() + "\",\"uid\":\"" + userSession.getUsID() + "\",\"token\":\"" + userSession.getUsTN() + "\",\"bc_id\":\"" + room.getId() + "\",\"lang\":\"" + config.getLang() + "\"}";
        HttpPole.post(context, ress.getString(R.string.bau), params).responseHandler(new HttpPoleHandler() {
            @Override
            public void onPoleSuccess(String result) {
                Log.d(TAG, "onPoleSuccess: refresh vpl : " + result);
                try {
                    JSONObject obj = new JSONObject(result);
                    // The coin count and VIP list are updated only when the result field is 1.
                    // Other codes, JSON errors and failures (below) leave the screen unchanged.
                    if (obj.optInt(ress.getString(R.string.arp_ress)) == 1) {
                        tvGftCn.setText(obj.getJSONObject(ress.getString(R.string.er_nm4)).optString(ress.getString(R.string.gft_cn)));
                        userSession.setUsCN(obj.getJSONObject(ress.getString(R.string.er_nm4)).optString(ress.getString(R.string.gft_cn))); // update user in session
                        updateVpl(obj.getJSONObject(ress.getString(R.string.er_nm2)).getJSONArray(ress.getString(R.string.er_dt12)));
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

    void updateVpl(JSONArray array) {
        vpl.setContext(context);
        // A null or empty array keeps the current VIP slots. Otherwise isVplLoad is cleared so
        // initVpl redraws.
        if (array != null && array.length() > 0) {
            vpl.parse(array);
            isVplLoad = false;
            initVpl();
        }
    }

    ListView LvSpd;

    /**
     * p is read only when the list has no adapter yet. updateSpender passes null, so it works only
     * after a first call with a real point.
     */
    void initSpender(Point p) {
        if (LvSpd.getAdapter() == null) {
            int wRow = p.x;
            // Row height is 12% of the width in integer maths. For example, 1080 gives 1080 * 12 /
            // 100 = 129.
            int hRow = p.x * 12 / 100;
            spdAdapterD = new SpdAdapter(activity, spd.getListSpenderD(), wRow, hRow);
            spdAdapterW = new SpdAdapter(activity, spd.getListSpenderW(), wRow, hRow);
            spdAdapterM = new SpdAdapter(activity, spd.getListSpenderM(), wRow, hRow);
            spdAdapterA = new SpdAdapter(activity, spd.getListSpenderA(), wRow, hRow);
            LvSpd.setAdapter(spdAdapterD);
            btnSpdD.setTextColor(ContextCompat.getColor(activity, R.color.black));
            LvSpd.setOnItemClickListener(this);
        } else {
            spdAdapterD.updateData(spd.getListSpenderD());
            spdAdapterW.updateData(spd.getListSpenderW());
            spdAdapterM.updateData(spd.getListSpenderM());
            spdAdapterA.updateData(spd.getListSpenderA());
        }

    }

    /**
     * Like initSpender, p is used only on the first call.
     */
    void initReq(Point p) {
        if (LvReqs.getAdapter() == null) {
            int w = p.x;
            // Row height is 11% of the width. For example, 1080 gives 118.
            int h = p.x * 11 / 100;
            adapterRq = new RqAdapter(activity, rq.getListReqs(), w, h);
            LvReqs.setAdapter(adapterRq);
            LvReqs.setOnItemClickListener(this);
        } else {
            Log.d(TAG, "initReq: update data request");
            adapterRq.updateData(rq.getListReqs());
        }
        // The list is hidden whenever there are no requests.
        if (LvReqs.getAdapter().getCount() > 0) {
            LvReqs.setVisibility(View.VISIBLE);
        } else {
            LvReqs.setVisibility(View.GONE);
        }
    }

    /**
     * Only "host" and "friend" do anything. opt must not be null.
     */
    void initFFLayout(String opt, String fuid) {
        if (opt.equals("host")) {
            hostLayoutGo(opt);
        } else if (opt.equals("friend")) {
            friendLayoutGo(opt, fuid);
        }
    }

    void hostLayoutGo(String opt) {
        params = "{\"mode\":\"" + ress.getString(R.string.mode_a7) + "\",\"sid\":\"" + config.getSd() + "\",\"uid\":\"" + userSession.getUsID() + "\",\"token\":\"" + userSession.getUsTN() + "\",\"bc_id\":\"" + room.getId() + "\",\"lang\":\"" + config.getLang() + "\"}";
        Log.d(TAG, "initFollLayout: bc_id : " + room.getId());
        HttpPole.post(context, ress.getString(R.string.bau), params).responseHandler(new HttpPoleHandler() {
            @Override
            public void onPoleSuccess(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    hostProfile.setName(obj.optString(ress.getString(R.string.er_nme)));
                    hostProfile.setPic(obj.optString(ress.getString(R.string.er_pc)));
                    hostProfile.setLvl(obj.optString(ress.getString(R.string.er_lv)));
                    hostProfile.setIncme(obj.optString(ress.getString(R.string.er_gd)));
                    hostProfile.setFan(obj.optString(ress.getString(R.string.lg_nfs)));
                    hostProfile.setFoll(obj.optString(ress.getString(R.string.lg_nfl)));
                    // A missing or non-numeric follow field reads as 0 and counts as not followed.
                    if (obj.optInt(ress.getString(R.string.er_st_fol)) == 1) {
                        hostProfile.setFollow(true);
                    } else {
                        hostProfile.setFollow(false);
                    }
                    showFFLyt(opt);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPoleFailed(String error) {

            }
        });
    }

    void updateHostProfile(JSONObject object) {
        room.setContext(context);
        room.parse(object);
        Log.d(TAG, "updateHostProfile: ");

        Log.d(TAG, "updateHostProfile: olst : " + room.getOlSt());
        Log.d(TAG, "updateHostProfile: bnst : " + room.getBnStt());
        Log.d(TAG, "updateHostProfile: isfollow : " + room.getIsFLW());
        Log.d(TAG, "updateHostProfile: coin : " + room.getGd());

        // A ban status of "y", in any case, shows a toast and leaves the room. The follow flag and
        // income are then not updated.
        if (room.getBnStt().toLowerCase().equals("y")) {
            Toast.makeText(activity, "Host telah di banned.", Toast.LENGTH_SHORT).show();
            exitRoom();
        } else {
            // Here only "0" counts as not followed, while initRoom hides the plus icon only for
            // "1". Other values are treated differently in the two places.
            if (room.getIsFLW().equals("0")) {
                hostProfile.setFollow(false);
            } else {
                hostProfile.setFollow(true);
            }
            tvGd.setText(room.getGd());
        }
    }

    void updateBot(JSONArray array) {
        vwr.setContext(context);
        // Visitors are reloaded only when the array has items. Otherwise the previous viewer data
        // stays.
        if (array != null && array.length() > 0) {
            Log.d(TAG, "updateBot: bot update");
            vwr.parse(array);
            getVisitor();
        } else {
            Log.d(TAG, "updateBot: bot not update");
        }
    }

    void updateSpender(JSONObject object) {
        spd.setContext(context);
        spd.parse(object);
        // null is passed here, so the spender adapters must already exist. See initSpender.
        initSpender(null);
    }

}
