/*
 * Displays one news item in detail. onCreate reads the dictionary and news id from the intent,
 * binds and styles the views, scales them to the screen width, then calls initAct. initAct shows
 * the loader overlay and posts a JSON request built from configuration and session values. On
 * success it fills the title and time, loads a bundled HTML page into the WebView, and injects the
 * article body through a JavaScript call once that page finishes loading. The system back key, the
 * back button and taps on the loader all go through back().
 */
package com.solrerio.siaranku.com.activities;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.ion.Ion;
import com.solrerio.siaranku.com.R;
import com.solrerio.siaranku.com.caches.SiarankuConfiguration;
import com.solrerio.siaranku.com.caches.SiarankuUser;
import com.solrerio.siaranku.com.interfaces.HttpPoleHandler;
import com.solrerio.siaranku.com.models.ClassDictionary;
import com.solrerio.siaranku.com.models.FontBank;
import com.solrerio.siaranku.com.models.HttpPole;
import com.solrerio.siaranku.com.models.SizeScreen;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailS extends AppCompatActivity implements View.OnClickListener {

    /**
     * Used as the log tag, so messages carry the class's simple name.
     */
    final String TAG = this.getClass().getSimpleName();

    Activity activity;
    Context context;
    Resources ress;
    SiarankuConfiguration config;
    SiarankuUser userSession;
    /**
     * Screen size from SizeScreen; only its x (width) is used to scale views.
     */
    Point p;
    ClassDictionary dics;
    String idNews;
    Handler handler;
    String params;

    RelativeLayout lyoutToolbar;
    TextView titleToolbar;
    ImageButton btnBack;
    RelativeLayout loader;
    ImageView ivLoader;

    LinearLayout newsMain;
    TextView titleNews;
    TextView tvTime;
    WebView wvNews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail_s);

        activity = this;
        context = activity.getApplicationContext();
        ress = context.getResources();
        config = new SiarankuConfiguration(context);
        userSession = new SiarankuUser(context);
        handler = new Handler();

        // Without extras both fields stay null, and idNews then appears in the request as the text
        // null.
        if (getIntent().getExtras() != null) {
            dics = (ClassDictionary) getIntent().getSerializableExtra(ress.getString(R.string.pass_dcs));
            idNews = getIntent().getStringExtra(ress.getString(R.string.pass_opt));
        }

        lyoutToolbar = (RelativeLayout) findViewById(R.id.newDetailS_toolbar);
        titleToolbar = (TextView) findViewById(R.id.newDetailS_tv_header);
        btnBack = (ImageButton) findViewById(R.id.newDetailS_btn_bck);
        loader = (RelativeLayout) findViewById(R.id.loader_root);
        ivLoader = (ImageView) findViewById(R.id.loader_img);

        // A tap on the loader overlay closes the screen, so the user can leave while the request
        // is still pending.
        loader.setOnClickListener(this);
        btnBack.setOnClickListener(this);

        newsMain = (LinearLayout) findViewById(R.id.newDetailS_main);
        titleNews = (TextView) findViewById(R.id.newDetailS_tv_title);
        tvTime = (TextView) findViewById(R.id.newDetailS_tv_time);
        wvNews = (WebView) findViewById(R.id.newDetailS_webivew);

        titleToolbar.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_b)));
        titleNews.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_b)));
        tvTime.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));

        // JavaScript must be on, because the content is delivered by calling tambahChat inside the
        // loaded page.
        wvNews.getSettings().setJavaScriptEnabled(true);

        // These calls need the views found above, and initAct runs last because it shows the
        // loader and starts the request.
        initLoader();
        setTextFromDics();
        setViewSize();
        initAct();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Both registered listeners (loader and back button) lead to the same exit, so the clicked
     * view is not checked.
     */
    @Override
    public void onClick(View v) {
        back();
    }

    private void initLoader() {
        Ion.with(activity)
                .load("file:///android_asset/loader.gif")
                .intoImageView(ivLoader);
    }

    private void setTextFromDics() {

    }

    /**
     * Sizes are integer percentages of the screen width, multiplied before dividing. With a width
     * of 1080 the toolbar is 129 px tall, the loader image 432 px square, the top margin 54 px and
     * the side margins 43 px. The layout params are changed in place rather than set again.
     */
    private void setViewSize() {
        p = SizeScreen.get(context);
        RelativeLayout.LayoutParams paramsToolbar = (RelativeLayout.LayoutParams) lyoutToolbar.getLayoutParams();
        paramsToolbar.height = p.x * 12 / 100;

        RelativeLayout.LayoutParams paramsIvLoader = (RelativeLayout.LayoutParams) ivLoader.getLayoutParams();
        paramsIvLoader.width = p.x * 40 / 100;
        paramsIvLoader.height = p.x * 40 / 100;

        FrameLayout.LayoutParams paramsNewMain = (FrameLayout.LayoutParams) newsMain.getLayoutParams();
        paramsNewMain.topMargin = p.x * 5 / 100;
        paramsNewMain.rightMargin = p.x * 4 / 100;
        paramsNewMain.leftMargin = p.x * 4 / 100;
    }

    private void initAct() {
        loader.setVisibility(View.VISIBLE);

        // The request body is built by string concatenation, so each value is inserted as it is
        // between quotes.
        params = "{" +
                "\"mode\"" + ":" + "\"" + ress.getString(R.string.mode_a35) + "\"" + "," + //mode
                "\"sid\"" + ":" + "\"" + config.getSd() + "\"" + "," +
                "\"uid\"" + ":" + "\"" + userSession.getUsID() + "\"" + "," +
                "\"token\"" + ":" + "\"" + userSession.getUsTN() + "\"" + "," +
                "\"nid\"" + ":" + "\"" + idNews + "\"" + "," + //id news
                "\"lang\"" + ":" + "\"" + config.getLang() + "\"" + //parameter for language code
                "}";

        // The Handler was created on the main thread in onCreate, so the delayed runnables below
        // run there.
        HttpPole.post(context, ress.getString(R.string.bau), params)
                .responseHandler(new HttpPoleHandler() {
                    @Override
                    public void onPoleSuccess(String result) {
                        Log.d(TAG, "onPoleSuccess: get news detail : " + result);
                        try {
                            JSONObject obj = new JSONObject(result);
                            // optInt gives 0 when the key is missing, so any response without a
                            // status of 1 takes the error branch.
                            if (obj.optInt(ress.getString(R.string.arp_ress)) == 1) {
                                titleNews.setText(obj.optString(ress.getString(R.string.news_ttl)));
                                tvTime.setText(obj.optString(ress.getString(R.string.news_tm)));

                                // The article body is not put into the page URL. It is passed in
                                // after onPageFinished, when tambahChat is defined in the page.
                                wvNews.loadUrl("file:///android_asset/detailBeritaView.html");
                                wvNews.setWebViewClient(new WebViewClient() {
                                    @Override
                                    public void onPageFinished(WebView view, String url) {
                                        super.onPageFinished(view, url);
                                        wvNews.loadUrl("javascript:tambahChat("
                                                + toJsStringLiteral(obj.optString(ress.getString(R.string.news_cnt))) + ")");
                                        newsMain.setVisibility(View.VISIBLE);
                                        loader.setVisibility(View.GONE);
                                    }
                                });

                            } else {
                                // The loader stays up for 2000 ms before it hides and the server's
                                // message is shown as a toast.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        loader.setVisibility(View.GONE);
                                        Toast.makeText(activity, obj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT).show();
                                    }
                                }, 2000);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onPoleFailed(String error) {
                        // On a transport failure the loader is only hidden after the same 2000 ms
                        // delay. No message is shown.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loader.setVisibility(View.GONE);
                            }
                        }, 2000);
                    }
                });
    }

    private static String toJsStringLiteral(String value) {
        return JSONObject.quote(value).replace("%", "\\u0025");
    }

    /**
     * Always reports RESULT_CANCELED to the caller and replaces the default exit animation with a
     * fade-out.
     */
    private void back() {
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

}
