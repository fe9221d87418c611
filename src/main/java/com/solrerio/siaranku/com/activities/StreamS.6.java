package com.solrerio.siaranku.com.activities;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.solrerio.siaranku.com.R;
import com.solrerio.siaranku.com.adapters.EmAdapter;
import com.solrerio.siaranku.com.adapters.VwAdapter;
import com.solrerio.siaranku.com.caches.SiarankuConfiguration;
import com.solrerio.siaranku.com.caches.SiarankuUser;
import com.solrerio.siaranku.com.interfaces.HttpPoleHandler;
import com.solrerio.siaranku.com.interfaces.KeyboardListener;
import com.solrerio.siaranku.com.models.ClassDictionary;
import com.solrerio.siaranku.com.models.ClassEmo;
import com.solrerio.siaranku.com.models.ClassRoom;
import com.solrerio.siaranku.com.models.ClassViewer;
import com.solrerio.siaranku.com.models.HorizontalListView;
import com.solrerio.siaranku.com.models.HttpPole;
import com.solrerio.siaranku.com.models.SoftkeyboardAssistant;
import com.solrerio.siaranku.com.models.Sorter;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Live stream screen that switches the bottom area between chat, gift, listener, request, spender,
 * emoji and share panels. The isChat flag decides whether keyboard events restyle the chat bar or
 * the request bar.
 */
public class StreamS extends AppCompatActivity implements
        View.OnClickListener,
        AdapterView.OnItemClickListener, TextView.OnEditorActionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        IMediaPlayer.OnPreparedListener, IMediaPlayer.OnErrorListener,
        View.OnTouchListener, ViewPager.OnPageChangeListener {

    final String TAG = getClass().getSimpleName();

    Activity activity;
    Resources ress;
    Context context;
    Handler handler;
    SiarankuUser userSession;
    SiarankuConfiguration config;
    ClassDictionary dics;
    ClassRoom room;
    ClassViewer vwr;
    VwAdapter adapterVw;
    ClassEmo em;

    Sorter sorter;
    HostProfile hostProfile;

    String params;
    boolean isChat;
    int spdLastPosition;

    RelativeLayout lyoutChat2;
    FrameLayout lyoutChattingOuter;
    FrameLayout frameChat;
    LinearLayout lyoutSpenderMain;

    RelativeLayout lyoutReqRoot;
    LinearLayout lyoutReqMain;

    RelativeLayout lyoutGift;
    RelativeLayout lyoutVpl;

    RelativeLayout lyoutEmo;
    GridView gridEmo;
    HorizontalListView LvVw;
    RelativeLayout lyoutMenu;

    LinearLayout shareStreamContent;
    RelativeLayout shareStreamRoot;
    RelativeLayout errDialogRoot;

    FrameLayout btnShowEmo;
    FrameLayout btnSendC;
    FrameLayout btnVidType;
    FrameLayout btnSendReq;

    ImageView ivReqMsc;
    FrameLayout ivChat;

    FrameLayout btnShare;

    FrameLayout frameReq;

    EditText edReq;

    ListView LvReqs;

    FrameLayout lyoutSpd;
    EditText edChat;

    FrameLayout btnShowG;
    FrameLayout btnVpl;
    FrameLayout btnReq;

    TextView tvNBot;

    TextView btnSpdD;
    TextView btnSpdW;
    TextView btnSpdM;
    TextView btnSpdA;

    /**
     * Fetches a profile for fuid and fills hostProfile from the reply, then opens the panel named
     * by opt. showFFLyt runs only when the reply parses as JSON. Failures are ignored, so nothing
     * is shown on a network error.
     */
    void friendLayoutGo(final String opt, String fuid) {
        // The request body is built by plain string concatenation, so each value goes in exactly
        // as given.
        params = "{\"mode\":\""+ress.getString(R.string.mode_a16)+"\",\"sid\":\"" + config.getSd() + "\",\"uid\":\"" + userSession.getUsID() + "\",\"token\":\"" + userSession.getUsTN() + "\",\"fuid_encode\":\"" + fuid + "\",\"lang\":\"" + config.getLang() + "\"}";
        Log.d(TAG, "friendLayoutGo: params : " + params);
        HttpPole.post(
                context,
                ress.getString(R.string.bau),
                params
        ).responseHandler(new HttpPoleHandler() {
            @Override
            public void onPoleSuccess(final String result) {
                Log.d(TAG, "onPoleSuccess: friendLayoutGo: result : " + result);
                try {
                    JSONObject obj = new JSONObject(result);
                    // optString gives an empty string for a missing key, so absent fields clear
                    // the old profile values instead of keeping them.
                    hostProfile.setName(obj.optString(ress.getString(R.string.er_nme)));
                    hostProfile.setPic(obj.optString(ress.getString(R.string.er_pc)));
                    hostProfile.setLvl(obj.optString(ress.getString(R.string.er_lv)));
                    hostProfile.setIncme(obj.optString(ress.getString(R.string.er_gd)));
                    hostProfile.setFan(obj.optString(ress.getString(R.string.lg_nfs)));
                    hostProfile.setFoll(obj.optString(ress.getString(R.string.lg_nfl)));
                    // The follow state is true only when the field is exactly 1. A missing or
                    // non-numeric field reads as 0 and counts as not following.
                    if (obj.optInt(ress.getString(R.string.er_st_fr)) == 1)
                        hostProfile.setFollow(true);
                    else
                        hostProfile.setFollow(false);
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

    /**
     * Enables all four period buttons, then disables the one at pos so the current period can't be
     * picked again. Mapping: 0 day, 1 week, 2 month, 3 all. Any other pos leaves all four enabled
     * but is still stored.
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
     * Each emoji cell is 16.7% of p.x wide. For example, 1080 px gives 180 (180.36 truncated). The
     * adapter is made only on the first call, so later calls with a different size have no effect
     * on the grid.
     */
    void initGridEmo(Point p) {
        int wRow = (int) ((float) p.x * 16.7 / 100);
        Log.d(TAG, "initGridEmo: " + wRow);
        if (gridEmo.getAdapter() == null) {
            EmAdapter adapter = new EmAdapter(activity, em.getListEmos(), wRow);
            gridEmo.setAdapter(adapter);
            gridEmo.setOnItemClickListener(this);
        }
    }

    /**
     * Slides the gift panel in. The chat area is set INVISIBLE rather than GONE, so it keeps its
     * space in the layout.
     */
    void showGiftLyt() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Animation a = AnimationUtils.loadAnimation(context, R.anim.bot_in);
                a.setDuration(500);
                lyoutGift.setAnimation(a);
                lyoutChattingOuter.setVisibility(View.INVISIBLE);
                lyoutGift.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The panel is gone at once, but the chat area returns only after 505 ms. That is just past
     * the 500 ms slide-out, so the two never overlap.
     */
    void hideGiftLyt() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Animation a = AnimationUtils.loadAnimation(context, R.anim.bot_out);
                a.setDuration(500);
                lyoutGift.setAnimation(a);
                lyoutGift.setVisibility(View.GONE);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lyoutChattingOuter.setVisibility(View.VISIBLE);
                    }
                }, 505);
            }
        });
    }

    void showVplLyt() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Animation a = AnimationUtils.loadAnimation(context, R.anim.bot_in);
                a.setDuration(500);
                lyoutVpl.setAnimation(a);
                lyoutChattingOuter.setVisibility(View.INVISIBLE);
                lyoutVpl.setVisibility(View.VISIBLE);
            }
        });
    }

    void hideVpltLyt() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Animation a = AnimationUtils.loadAnimation(context, R.anim.bot_out);
                a.setDuration(500);
                lyoutVpl.setAnimation(a);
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
     * Same pattern as the gift panel, but for the request panel.
     */
    void showReqLyt() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Animation a = AnimationUtils.loadAnimation(context, R.anim.bot_in);
                a.setDuration(500);
                lyoutReqRoot.setAnimation(a);
                lyoutChattingOuter.setVisibility(View.INVISIBLE);
                lyoutReqRoot.setVisibility(View.VISIBLE);

            }
        });
    }

    /**
     * isChat turns true only when the delayed step runs. Keyboard events in the first 505 ms still
     * go to the request bar.
     */
    void hideReqLyt() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Animation a = AnimationUtils.loadAnimation(context, R.anim.bot_out);
                a.setDuration(500);
                lyoutReqRoot.setAnimation(a);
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
     * clearAnimation stops any slide still running, so a quick hide then show restarts cleanly.
     * The inner layout is animated while the outer lyoutSpd toggles visibility.
     */
    void showSpdLyt() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lyoutSpenderMain.clearAnimation();
                Animation a = AnimationUtils.loadAnimation(context, R.anim.bot_in);
                a.setDuration(500);
                lyoutSpenderMain.startAnimation(a);
                lyoutSpd.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * lyoutSpd stays visible for 502 ms so the 500 ms slide-out of its content can finish. Here
     * isChat is set at once, unlike in hideReqLyt.
     */
    void hideSpdLyt() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lyoutSpenderMain.clearAnimation();
                Animation a = AnimationUtils.loadAnimation(context, R.anim.bot_out);
                a.setDuration(500);
                lyoutSpenderMain.startAnimation(a);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lyoutSpd.setVisibility(View.GONE);
                    }
                }, 502);
                isChat = true;
            }
        });
    }

    /**
     * The keyboard is hidden first so the emoji panel doesn't open alongside it.
     */
    void showEmLyt() {
        hideSoftKeyboard(activity);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Animation a = AnimationUtils.loadAnimation(context, R.anim.bot_in);
                a.setDuration(500);
                lyoutEmo.setAnimation(a);
                lyoutEmo.setVisibility(View.VISIBLE);
                gridEmo.setEnabled(true);
            }
        });
    }

    void hideEmLyt() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Animation a = AnimationUtils.loadAnimation(context, R.anim.bot_out);
                a.setDuration(500);
                lyoutEmo.setAnimation(a);
                lyoutEmo.setVisibility(View.GONE);
                isChat = true;
            }
        });
    }

    /**
     * The root is made visible before the content animates, so the slide-in has a visible parent.
     */
    void showLayoutShare() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Animation a = AnimationUtils.loadAnimation(context, R.anim.bot_in);
                a.setDuration(500);
                shareStreamContent.clearAnimation();
                shareStreamRoot.setVisibility(View.VISIBLE);
                shareStreamContent.startAnimation(a);
                shareStreamContent.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Both views are hidden after 500 ms, matching the slide-out length.
     */
    void hideLayoutShare() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Animation a = AnimationUtils.loadAnimation(context, R.anim.bot_out);
                a.setDuration(500);
                shareStreamContent.clearAnimation();
                shareStreamContent.startAnimation(a);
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
     * The result code must be set before finish so the calling activity receives 101. The fade-out
     * transition is applied to this closing screen.
     */
    void goToBuyC() {
        errDialogRoot.setVisibility(View.GONE);
        setResult(101);
        finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    /**
     * Keyboard callbacks are moved onto the UI thread before touching views. isChat picks which
     * input bar is restyled.
     */
    void addSoftkeyboardAssistance() {
        SoftkeyboardAssistant.assistActivity(activity, new KeyboardListener() {
            @Override
            public void onKeyboardShown(int keyHeight) {
                Log.d(TAG, "onKeyboardShown: " + keyHeight);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isChat) {
                            keyUpUiChat();
                        } else {
                            keyUpUiReq();
                        }
                    }
                });

            }

            @Override
            public void onKeyboardHidden() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isChat) {
                            keyDownUiChat();
                        } else {
                            keyDownUiReq();
                        }
                    }
                });
            }
        });
    }

    /**
     * Loads a picture as a bitmap and shows it cropped to a circle. super.setResource runs first,
     * then the view's drawable is replaced with the rounded one. The placeholder shows until the
     * load finishes.
     */
    void loadImg(String uri, final ImageView iv) {
        Glide.with(activity)
                .load(Uri.parse(uri))
                .asBitmap()
                .placeholder(R.drawable.img_default_host)
                .into(new BitmapImageViewTarget(iv) {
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
     * Same as loadImg, but with the user profile placeholder.
     */
    void loadImgUsr(String uri, final ImageView iv) {
        Glide.with(activity)
                .load(Uri.parse(uri))
                .asBitmap()
                .placeholder(R.drawable.img_profile_default)
                .into(new BitmapImageViewTarget(iv) {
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
     * Level icons are shown as loaded, without rounding.
     */
    void loadImgLvl(String uri, final ImageView iv) {
        Glide.with(activity)
                .load(Uri.parse(uri))
                .asBitmap()
                .placeholder(R.drawable.img_default_host)
                .into(iv);
    }

    /**
     * Same circular crop, with the empty listener placeholder.
     */
    void loadImgVpl(String uri, final ImageView iv) {
        Glide.with(activity)
                .load(Uri.parse(uri))
                .asBitmap()
                .placeholder(R.drawable.img_ic_empty_listener)
                .into(new BitmapImageViewTarget(iv) {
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
     * The viewer list is merged and sorted on every call. The adapter is built once, and later
     * calls push the re-sorted list into it. w, h and txSize are used only when the adapter is
     * first built.
     */
    void loadListVw(final int w, final int h, final float txSize) {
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

        // The counter shows the list size, or "0" when there is no adapter or the list is empty.
        if (adapterVw != null && vwr.getListVws().size() > 0) {
            tvNBot.setText(vwr.getListVws().size() + "");
        } else {
            tvNBot.setText("0");
        }
    }


    /**
     * Keyboard shown in chat mode: the menu buttons are hidden and the text field, emoji and send
     * buttons appear over a dimmed strip. The menu is set INVISIBLE so it keeps its height.
     */
    void keyUpUiChat() {
        ivChat.setVisibility(View.GONE);
        lyoutMenu.setVisibility(View.INVISIBLE);
        btnVpl.setVisibility(View.GONE);
        btnReq.setVisibility(View.GONE);
        btnVidType.setVisibility(View.GONE);
        btnShare.setVisibility(View.GONE);
        btnShowG.setVisibility(View.GONE);
        edChat.setVisibility(View.VISIBLE);
        btnShowEmo.setVisibility(View.VISIBLE);
        btnSendC.setVisibility(View.VISIBLE);
        edChat.setBackgroundResource(R.drawable.drw_bg_round_white);
        lyoutChat2.setBackgroundResource(R.drawable.drw_bg_transparent);
        frameChat.setBackgroundColor(ContextCompat.getColor(context, R.color.bg_black_tranc_60));
        // Focus is requested only when missing, to avoid re-triggering focus handling on a field
        // that already has it.
        if (!edChat.hasFocus())
            edChat.requestFocus();
        edChat.setHint("Chat here");
    }

    /**
     * Reverses keyUpUiChat. btnVidType is hidden on keyboard up but not shown again here. The hint
     * returns to the room name form.
     */
    void keyDownUiChat() {
        btnShowEmo.setVisibility(View.GONE);
        btnSendC.setVisibility(View.GONE);
        edChat.setVisibility(View.GONE);
        ivChat.setVisibility(View.VISIBLE);
        lyoutMenu.setVisibility(View.VISIBLE);
        btnVpl.setVisibility(View.VISIBLE);
        btnReq.setVisibility(View.VISIBLE);
        btnShare.setVisibility(View.VISIBLE);
        btnShowG.setVisibility(View.VISIBLE);
        edChat.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
        lyoutChat2.setBackgroundResource(R.drawable.drw_bg_transparent);
        frameChat.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
        edChat.setHint(dics.getChatWith() + " " + room.getNme());
    }

    /**
     * Keyboard shown in request mode: the request list and icon are hidden and the send button
     * appears on a dimmed strip.
     */
    void keyUpUiReq() {
        LvReqs.setVisibility(View.GONE);
        ivReqMsc.setVisibility(View.GONE);
        lyoutReqMain.setBackgroundColor(ContextCompat.getColor(activity, R.color.transparent));
        frameReq.setBackgroundColor(ContextCompat.getColor(context, R.color.bg_black_tranc_60));
        edReq.setBackgroundResource(R.drawable.drw_bg_round_white);
        edReq.setTextColor(ContextCompat.getColor(activity, R.color.text_status));
        btnSendReq.setVisibility(View.VISIBLE);
        edReq.setHint("Artist - Your Request");
    }

    /**
     * LvReqs must already have an adapter here. The list reappears only when it holds at least one
     * request.
     */
    void keyDownUiReq() {
        btnSendReq.setVisibility(View.GONE);
        frameReq.setBackgroundColor(ContextCompat.getColor(context, R.color.bg_vpl));
        edReq.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
        edReq.setTextColor(ContextCompat.getColor(activity, R.color.white));
        ivReqMsc.setVisibility(View.VISIBLE);
        if (LvReqs.getAdapter().getCount() > 0)
            LvReqs.setVisibility(View.VISIBLE);
        edReq.setHint("Send request here...");
    }

}
