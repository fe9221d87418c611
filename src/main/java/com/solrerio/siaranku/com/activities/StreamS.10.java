package com.solrerio.siaranku.com.activities;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.solrerio.siaranku.com.R;
import com.solrerio.siaranku.com.caches.SiarankuConfiguration;
import com.solrerio.siaranku.com.models.ClassRoom;
import com.solrerio.siaranku.com.models.PopImage;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Live stream screen. The code here sizes the video area, runs three rotating gift popups, shows
 * large gifts, and slides the chat panel in and out on horizontal flings.
 */
public class StreamS extends AppCompatActivity
        implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        TextView.OnEditorActionListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener,
        IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnErrorListener,
        View.OnTouchListener,
        ViewPager.OnPageChangeListener
{
    final String TAG = this.getClass().getSimpleName();
    Activity activity;
    Context context;
    SiarankuConfiguration config;
    PopImage popImage;
    Resources ress;
    ClassRoom room;
    Point p;

    Animation fadeIn, fadeOut;

    /**
     * The three popup slots each have a layout, texts, images, a timer and a GiftPop state, all
     * sharing the slot's digit. Changes to one slot must be mirrored in the other two.
     */
    LinearLayout giftPop1, giftPop2, giftPop3;
    TextView giftPop1text,giftPop1GiftName, giftPop1qty, giftPop1combo, giftPop2text, giftPop2GiftName, giftPop2qty, giftPop2combo, giftPop3text, giftPop3GiftName, giftPop3qty, giftPop3combo;
    ImageView giftPop1Img, giftPop1ImgUser, giftPop2Img, giftPop2ImgUser, giftPop3Img, giftPop3ImgUser;
    Timer giftPopTm1, giftPopTm2, giftPopTm3;
    GiftPop gp1, gp2, gp3;
    Handler handler;

    FrameLayout lyoutChattingOuter;
    RelativeLayout lyoutMenu;
    RelativeLayout vdFrame;
    FrameLayout vdHolder;

    private void initVdArea(){
        // The source check ignores case, so "A" also selects the full-height layout. getSrc() must
        // not be null.
        if(room.getSrc().toLowerCase().equals("a")){
            FrameLayout.LayoutParams paramsVdFrame = (FrameLayout.LayoutParams) vdFrame.getLayoutParams();
            // Both the frame and the holder take p.y in this branch, so the two heights match.
            paramsVdFrame.height = p.y;
            RelativeLayout.LayoutParams paramsVdHolder = (RelativeLayout.LayoutParams)vdHolder.getLayoutParams();
            paramsVdHolder.height = p.y;
        }else{
            FrameLayout.LayoutParams paramsVdFrame = (FrameLayout.LayoutParams) vdFrame.getLayoutParams();
            // Widths are scaled with integer math, multiplying before dividing. For example, p.x =
            // 1080 gives a frame of 745 and a holder of 669, after truncation.
            paramsVdFrame.height = p.x * 69 / 100;
            RelativeLayout.LayoutParams paramsVdHolder = (RelativeLayout.LayoutParams)vdHolder.getLayoutParams();
            paramsVdHolder.height = p.x * 62 / 100;
        }
    }

    /**
     * idUs is stored as the slot's photo URL and later loaded by Glide as the sender's avatar.
     */
    private void runGiftPopUp(String name, String gname, String idUs, String qty, String idGift) {
        Log.d("GIFTPOPUP", "runGiftPopUp: ");
        // sequence : popup1, popup2, then popup3
        if(gp1.getName().equals(name) && gp1.getIdGift().equals(idGift) && gp1.getQuantity().equals(qty)){
            Log.d("GIFTPOPUP", "runGiftPopUp: in giftpop 2, popUp equals pop1");
            Log.d("GIFTPOPUP", "runGiftPopUp: in giftpop 1 combo hit");
            gp1.comboHit();
            gp1.setChange(true);
            gp1.setNew(false);
        }
        if(gp2.getName().equals(name) && gp2.getIdGift().equals(idGift) && gp2.getQuantity().equals(qty)){
            Log.d("GIFTPOPUP", "runGiftPopUp: in giftpop 2, popUp equals pop2");
            Log.d("GIFTPOPUP", "runGiftPopUp: in giftpop 2 combo hit");
            gp2.comboHit();
            gp2.setChange(true);
            gp2.setNew(false);
        }
        if(gp3.getName().equals(name) && gp3.getIdGift().equals(idGift) && gp3.getQuantity().equals(qty)){
            Log.d("GIFTPOPUP", "runGiftPopUp: in giftpop 2, popUp equals pop3");
            Log.d("GIFTPOPUP", "runGiftPopUp: in giftpop 3 combo hit");
            gp3.comboHit();
            gp3.setChange(true);
            gp3.setNew(false);
        }

        // A new gift takes a slot only when no slot reports isCombo. Comparing the three gpCount
        // values picks the slot: all equal fills slot 1, slot 1 differing while 2 and 3 match
        // fills slot 2, and 1 and 2 matching while 3 differs fills slot 3. Any other pattern fills
        // no slot and shows nothing new.
        if(!gp1.isCombo() && !gp2.isCombo() && !gp3.isCombo()) {
            if (gp1.getGpCount() == gp2.getGpCount() && gp2.getGpCount() == gp3.getGpCount()) {
                Log.d("GIFTPOPUP", "runGiftPopUp: in giftpop 1, popUp1 data change");
                Log.d("GIFTPOPUP", "runGiftPopUp: in giftpop 1 init");
                gp1.clear();
                gp1.setName(name);
                gp1.setGiftName(gname);
                gp1.setIdGift(idGift);
                gp1.setUrlPhoto(idUs);
                gp1.setQuantity(qty);
                gp1.setChange(true);
                gp1.setNew(true);
                gp1.setGpCount();
            } else if (gp1.getGpCount() != gp2.getGpCount() && gp2.getGpCount() == gp3.getGpCount()) {
                Log.d("GIFTPOPUP", "runGiftPopUp: in giftpop 2, popUp2 data change");
                Log.d("GIFTPOPUP", "runGiftPopUp: in giftpop 2 init");
                gp2.clear();
                gp2.setName(name);
                gp2.setGiftName(gname);
                gp2.setIdGift(idGift);
                gp2.setUrlPhoto(idUs);
                gp2.setQuantity(qty);
                gp2.setChange(true);
                gp2.setNew(true);
                gp2.setGpCount();
            } else if (gp1.getGpCount() == gp2.getGpCount() && gp2.getGpCount() != gp3.getGpCount()) {
                Log.d("GIFTPOPUP", "runGiftPopUp: in giftpop 3, popUp3 data change");
                Log.d("GIFTPOPUP", "runGiftPopUp: in giftpop 3 init");
                gp3.clear();
                gp3.setName(name);
                gp3.setGiftName(gname);
                gp3.setIdGift(idGift);
                gp3.setUrlPhoto(idUs);
                gp3.setQuantity(qty);
                gp3.setChange(true);
                gp3.setNew(true);
                gp3.setGpCount();
            }
        }

        Log.d("GIFTPOPUP", "runGiftPopUp: giftpop1 : sid : "+gp1.getUrlPhoto()+", name : "+gp1.getName()+", gift id : "+gp1.getIdGift());
        Log.d("GIFTPOPUP", "runGiftPopUp: giftpop2 : sid : "+gp2.getUrlPhoto()+", name : "+gp2.getName()+", gift id : "+gp2.getIdGift());
        Log.d("GIFTPOPUP", "runGiftPopUp: giftpop3 : sid : "+gp3.getUrlPhoto()+", name : "+gp3.getName()+", gift id : "+gp3.getIdGift());

        runViewGiftPop();
    }

    private void runViewGiftPop(){

        if(gp1.isChange()){
            // A cleared slot has an empty name or gift id. It is skipped, but its change flag is
            // still reset below.
            if(!gp1.getName().equals("") && !gp1.getIdGift().equals("")){
                // Text and images are bound only for a newly filled slot. Resetting isNew
                // afterwards keeps later combo hits from reloading the images.
                if(gp1.isNew()){
                    giftPop1text.setText(gp1.getName());
                    giftPop1qty.setText(gp1.getQuantity());
                    giftPop1GiftName.setText(gp1.getGiftName());

                    Glide.with(activity)
                            .load(config.getImgGUrl() + gp1.getIdGift())
                            .placeholder(R.drawable.img_default_gift)
                            .into(giftPop1Img);
                    Glide.with(activity)
                            .load(gp1.getUrlPhoto())
                            .asBitmap()
                            .placeholder(R.drawable.img_default_gift)
                            .into(new BitmapImageViewTarget(giftPop1ImgUser) {
                                @Override
                                protected void setResource(Bitmap resource) {
                                    super.setResource(resource);
                                    RoundedBitmapDrawable round = RoundedBitmapDrawableFactory.create(ress, resource);
                                    round.setCircular(true);
                                    giftPop1ImgUser.setImageDrawable(round);
                                }
                            });

                    gp1.setNew(false);
                }

                // set combo text
                giftPop1combo.setText(gp1.getGpCombo());
                // runOnUiThread runs at once when already on the UI thread. Otherwise the slide-in
                // is queued, and the visibility check here may run before it.
                if(giftPop1.getVisibility() != View.VISIBLE){
                    // animate popup
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            giftPop1.clearAnimation();
                            fadeIn = AnimationUtils.loadAnimation(activity, R.anim.right_in);
                            giftPop1.startAnimation(fadeIn);
                            giftPop1.setVisibility(View.VISIBLE);
                        }
                    });
                }else{
                    // The combo flag is cleared only when the popup is already showing. On the
                    // slide-in path it stays set, and runGiftPopUp checks that flag before filling
                    // any slot.
                    if(gp1.isCombo()){
                        runBeat(giftPop1combo);
                        gp1.setCombo(false);
                    }
                }
                if(giftPopTm1 != null){
                    giftPopTm1.cancel();
                }
                // Each update cancels the slot's earlier timer, so the popup stays up for 3000 ms
                // after its last gift or combo, not after the first.
                giftPopTm1 = new Timer();
                giftPopTm1.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The TimerTask runs on the Timer's own thread, so view changes must be
                        // posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(giftPop1.getVisibility() == View.VISIBLE){
                                    // animate popup out
                                    giftPop1.clearAnimation();
                                    fadeOut = AnimationUtils.loadAnimation(activity, R.anim.left_out);
                                    giftPop1.startAnimation(fadeOut);
                                    // The view is hidden and the slot cleared 500 ms after the
                                    // slide-out starts. The cleared slot's empty name then makes
                                    // runViewGiftPop skip it until it is filled again.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // hide the popup
                                            giftPop1.setVisibility(View.INVISIBLE);
                                            gp1.clear();
                                        }
                                    }, 500);
                                }
                            }
                        });
                    }
                }, 3000);
            }
            gp1.setChange(false);
        }
        if(gp2.isChange()){
            if(!gp2.getName().equals("") && !gp2.getIdGift().equals("")){
                if(gp2.isNew()){
                    giftPop2text.setText(gp2.getName());
                    giftPop2qty.setText(gp2.getQuantity());
                    giftPop2GiftName.setText(gp2.getGiftName());

                    Glide.with(activity)
                            .load(config.getImgGUrl() + gp2.getIdGift())
                            .placeholder(R.drawable.img_default_gift)
                            .into(giftPop2Img);
                    Glide.with(activity)
                            .load(gp2.getUrlPhoto())
                            .asBitmap()
                            .placeholder(R.drawable.img_default_gift)
                            .into(new BitmapImageViewTarget(giftPop2ImgUser) {
                                @Override
                                protected void setResource(Bitmap resource) {
                                    super.setResource(resource);
                                    RoundedBitmapDrawable round = RoundedBitmapDrawableFactory.create(ress, resource);
                                    round.setCircular(true);
                                    giftPop2ImgUser.setImageDrawable(round);
                                }
                            });

                    gp2.setNew(false);
                }

                // set combo text
                giftPop2combo.setText(gp2.getGpCombo());
                if(giftPop2.getVisibility() != View.VISIBLE){
                    // animate popup
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            giftPop2.clearAnimation();
                            fadeIn = AnimationUtils.loadAnimation(activity, R.anim.right_in);
                            giftPop2.startAnimation(fadeIn);
                            giftPop2.setVisibility(View.VISIBLE);
                        }
                    });
                }else{
                    if(gp2.isCombo()){
                        runBeat(giftPop2combo);
                        gp2.setCombo(false);
                    }
                }
                if(giftPopTm2 != null){
                    giftPopTm2.cancel();
                }
                giftPopTm2 = new Timer();
                giftPopTm2.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(giftPop2.getVisibility() == View.VISIBLE){
                                    // animate popup out
                                    giftPop2.clearAnimation();
                                    fadeOut = AnimationUtils.loadAnimation(activity, R.anim.left_out);
                                    giftPop2.startAnimation(fadeOut);
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // hide the popup
                                            giftPop2.setVisibility(View.INVISIBLE);
                                            gp2.clear();
                                        }
                                    }, 500);
                                }
                            }
                        });
                    }
                }, 3000);
            }
            gp2.setChange(false);
        }
        if(gp3.isChange()){
            if(!gp3.getName().equals("") && !gp3.getIdGift().equals("")){
                if(gp3.isNew()){
                    giftPop3text.setText(gp3.getName());
                    giftPop3qty.setText(gp3.getQuantity());
                    giftPop3GiftName.setText(gp3.getGiftName());

                    Glide.with(activity)
                            .load(config.getImgGUrl() + gp3.getIdGift())
                            .placeholder(R.drawable.img_default_gift)
                            .into(giftPop3Img);
                    Glide.with(activity)
                            .load(gp3.getUrlPhoto())
                            .asBitmap()
                            .placeholder(R.drawable.img_default_gift)
                            .into(new BitmapImageViewTarget(giftPop3ImgUser) {
                                @Override
                                protected void setResource(Bitmap resource) {
                                    super.setResource(resource);
                                    RoundedBitmapDrawable round = RoundedBitmapDrawableFactory.create(ress, resource);
                                    round.setCircular(true);
                                    giftPop3ImgUser.setImageDrawable(round);
                                }
                            });
                    gp3.setNew(false);
                }

                // set combo text
                giftPop3combo.setText(gp3.getGpCombo());
                if(giftPop3.getVisibility() != View.VISIBLE){
                    // animate popup
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            giftPop3.clearAnimation();
                            fadeIn = AnimationUtils.loadAnimation(activity, R.anim.right_in);
                            giftPop3.startAnimation(fadeIn);
                            giftPop3.setVisibility(View.VISIBLE);
                        }
                    });
                }else{
                    if(gp3.isCombo()){
                        runBeat(giftPop3combo);
                        gp3.setCombo(false);
                    }
                }
                if(giftPopTm3 != null){
                    giftPopTm3.cancel();
                }
                giftPopTm3 = new Timer();
                giftPopTm3.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(giftPop3.getVisibility() == View.VISIBLE){
                                    // animate popup out
                                    giftPop3.clearAnimation();
                                    fadeOut = AnimationUtils.loadAnimation(activity, R.anim.left_out);
                                    giftPop3.startAnimation(fadeOut);
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // hide the popup
                                            giftPop3.setVisibility(View.INVISIBLE);
                                            gp3.clear();
                                        }
                                    }, 500);
                                }
                            }
                        });
                    }
                }, 3000);
            }
            gp3.setChange(false);
        }
    }

    class SimpleGestureDetector extends GestureDetector.SimpleOnGestureListener{
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try{
                Log.d(TAG, "e1 : "+e1+", e2 : "+e2+", veloX : "+velocityX+", veloY : "+velocityY);
                // A left fling needs more than 100 px of travel from the start point and more than
                // 180 px/s horizontal speed. It returns true once those thresholds are met, even
                // if the panel was already hidden.
                if( (e1.getX() - e2.getX()) > 100 && Math.abs(velocityX) > 180) {
                    if(lyoutChattingOuter.getVisibility() == View.VISIBLE){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AnimationUtils animUtils = new AnimationUtils();
                                Animation animOut = AnimationUtils.loadAnimation(context, R.anim.left_out);
                                animOut.setDuration(500);
                                lyoutChattingOuter.setAnimation(animOut);
                                lyoutChattingOuter.setVisibility(View.GONE);
                            }
                        });
                    }
                    return true;
                }
                else if( (e2.getX() - e1.getX()) > 100 && Math.abs(velocityX) > 180) {
                    // A right fling only acts when the panel is GONE, so a panel hidden as
                    // INVISIBLE is never brought back this way.
                    if(lyoutChattingOuter.getVisibility() == View.GONE) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AnimationUtils animUtils = new AnimationUtils();
                                Animation animIn = AnimationUtils.loadAnimation(context, R.anim.right_in);
                                animIn.setDuration(500);
                                lyoutChattingOuter.setAnimation(animIn);
                                // The chat panel and the menu become visible 492 ms after the
                                // slide-in is set, just under the 500 ms duration given to animIn.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        lyoutChattingOuter.setVisibility(View.VISIBLE);
                                        lyoutMenu.setVisibility(View.VISIBLE);
                                    }
                                }, 492);
                            }
                        });
                    }
                    return true;
                }
            }catch (Exception e){
                Log.d(TAG, "exception in gesture detector : "+e.toString());
            }
            Log.d(TAG, "out from onFling");
            return false;
        }
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown is needed for GestureDetector to go on delivering the
            // rest of the gesture, onFling included.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            return true;
        }
    }

    private void runShowLargeGift(String url){
        Log.d(TAG, "sendgift: url : "+url);
        popImage.setImageUrl(url);
        popImage.loadImage();
        // A large gift arriving while one is on screen restarts via resetCD; otherwise startCD
        // runs. The new URL is loaded in both cases.
        if(popImage.getVisibility() == View.VISIBLE){
            popImage.resetCD();
        }else{
            popImage.startCD();
        }
    }

    private void runBeat(final TextView tvAnimate) {
        // Combo pulse: the text grows from 12 to 18 sp over 180 ms, then beatSmall runs. The whole
        // beat lasts 300 ms.
        ValueAnimator animator = ValueAnimator.ofFloat(12, 18);
        animator.setDuration(180);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float animatedValue = (float)valueAnimator.getAnimatedValue();
                tvAnimate.setTextSize(animatedValue);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                beatSmall(tvAnimate);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    private void beatSmall(final TextView tvAnimate) {
        // Shrinks from 16 back to 12 sp over 120 ms. The text jumps from 18 to 16 at the handover,
        // and it always ends at 12 sp whatever size it started at.
        ValueAnimator animator = ValueAnimator.ofFloat(16, 12);
        animator.setDuration(120);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float animatedValue = (float)valueAnimator.getAnimatedValue();
                tvAnimate.setTextSize(animatedValue);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }
}
