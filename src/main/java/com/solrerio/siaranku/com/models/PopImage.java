/*
 * An image view that loads a picture from a URL with Ion and hides itself 3.1 seconds after being
 * shown. init must be called before startCD or resetCD, because it creates the Handler and the
 * hide Runnable. The Handler posts to the looper of the thread that called init.
 */
package com.solrerio.siaranku.com.models;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.koushikdutta.ion.Ion;

import java.util.Timer;

public class PopImage extends AppCompatImageView {

    String url;
    Handler handler;
    Runnable hideImg;
    Timer timer;

    public PopImage(Context context) {
        super(context);
    }

    public PopImage(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(){
        handler = new Handler();

        hideImg = new Runnable() {
            @Override
            public void run() {
                setVisibility(View.GONE);
            }
        };
    }


    public void setImageUrl(String url){
        this.url = url;
    }

    public void loadImage(){
        // Ion loads the image at url into this view asynchronously; setImageUrl must come first.
        Ion.with(this).load(url);
    }

    public void startCD(){

        if(getVisibility() == View.GONE)
            setVisibility(View.VISIBLE);

        // startCD alone does not cancel an earlier pending hide, so two calls queue two hides and
        // the first still fires on its own schedule.
        handler.postDelayed(hideImg,3100);
    }

    public void resetCD(){
        // Removing pending hides first means the view hides 3100 ms after the last reset.
        handler.removeCallbacks(hideImg);
        startCD();
    }

}
