package com.solrerio.siaranku.com.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.solrerio.siaranku.com.models.OpenAppRate;
import com.solrerio.siaranku.com.models.SizeScreen;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the broadcast status text and sends it to the server. On success it returns the new status
 * to the caller under the "status" extra.
 */
public class ChangeBroadcastStatus extends AppCompatActivity implements View.OnClickListener{

    //global constants
    final String TAG = getClass().getSimpleName();

    //global variables
    int counter = 0;
    String params;

    //user define class
    Activity activity;
    Context context;
    Point p;
    Resources ress;
    ClassDictionary dics;
    SiarankuConfiguration config;
    SiarankuUser userSession;
    /**
     * Created on the main thread in onCreate, so every runnable posted to it runs on the UI
     * thread.
     */
    Handler handler;
    /**
     * Shared by the failure path, which hides the loader without closing the screen.
     */
    Runnable dismissLoader;

    //widget
    RelativeLayout lyoutToolbar;
    TextView titleToolbar;
    ImageButton btnBack;
    Button btnSave;
    RelativeLayout loader;
    ImageView ivLoader;
    EditText edChangeBS;
    TextView tvCounterTxt;
    TextView btnClear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_broadcast_status);

        activity = this;
        context = activity.getApplicationContext();
        ress = context.getResources();
        config = new SiarankuConfiguration(context);
        userSession = new SiarankuUser(context);
        handler = new Handler();
        dismissLoader = new Runnable() {
            @Override
            public void run() {
                loader.setVisibility(View.GONE);
            }
        };

        if(getIntent().getExtras() != null){
            dics = (ClassDictionary) getIntent().getSerializableExtra(ress.getString(R.string.pass_dcs));
        }

        lyoutToolbar = (RelativeLayout) findViewById(R.id.changeBS_toolbar);
        titleToolbar = (TextView) findViewById(R.id.changBS_tv_header);
        btnBack = (ImageButton) findViewById(R.id.changeBS_btn_bck);
        btnSave = (Button) findViewById(R.id.changeBS_btnSave);
        btnBack.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        loader = (RelativeLayout) findViewById(R.id.loader_root);
        ivLoader = (ImageView) findViewById(R.id.loader_img);
        // The click listener makes the overlay clickable, so while visible it takes taps meant for
        // views beneath it. The switch has no case for its id, so those taps do nothing.
        loader.setOnClickListener(this);
        edChangeBS = (EditText) findViewById(R.id.changeBS_ed_broadStatus);
        tvCounterTxt = (TextView) findViewById(R.id.changeBS_tv_counterTxt);
        btnClear = (TextView) findViewById(R.id.changeBS_btnClear);
        btnClear.setOnClickListener(this);

        titleToolbar.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_b)));
        edChangeBS.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        tvCounterTxt.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        btnClear.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));

        edChangeBS.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only displays the length against 60; it does not truncate input. The counter is
                // not updated until the text first changes.
                tvCounterTxt.setText(s.length()+"/60");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        setTextFromDics();

        setViewSize();

        initLoader();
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
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.changeBS_btn_bck:
                hideSoftKeyboard(activity);
                back();
                break;
            case R.id.changeBS_btnSave:
                hideSoftKeyboard(activity);
                save();
                break;
            case R.id.changeBS_btnClear:
                clear();
                break;
        }
    }

    private void initLoader(){
        // Plays the animated GIF from assets inside the loader overlay through Ion.
        Ion.with(activity)
                .load("file:///android_asset/loader.gif")
                .intoImageView(ivLoader);
    }

    private void setTextFromDics(){
    }

    private void setViewSize(){
        p = SizeScreen.get(context);

        // Fractions of screen width. For example, at 1080 px: row 32, column 10, edit margin 21,
        // toolbar 129, loader image 432 square.
        int rowMargin = 3 * p.x / 100;
        int columnMargin = p.x / 100;
        int edMargin = 2 * p.x / 100;

        LinearLayout.LayoutParams paramsToolbar = (LinearLayout.LayoutParams) lyoutToolbar.getLayoutParams();
        paramsToolbar.height = 12 * p.x / 100;
        RelativeLayout.LayoutParams paramsIvLoader = (RelativeLayout.LayoutParams) ivLoader.getLayoutParams();
        paramsIvLoader.width = 40 * p.x / 100;
        paramsIvLoader.height = 40 * p.x / 100;
        RelativeLayout.LayoutParams paramsEdChangeBS = (RelativeLayout.LayoutParams) edChangeBS.getLayoutParams();
        paramsEdChangeBS.topMargin = rowMargin;
        paramsEdChangeBS.leftMargin = edMargin;
        RelativeLayout.LayoutParams paramsTvCounter = (RelativeLayout.LayoutParams) tvCounterTxt.getLayoutParams();
        paramsTvCounter.topMargin = columnMargin;
        paramsTvCounter.rightMargin = columnMargin;
    }

    private void save(){
        // The loader stays up until one of the delayed runnables below hides it.
        loader.setVisibility(View.VISIBLE);
        // the status text is user input, so it is quoted and escaped as a JSON string
        params = "{\"mode\":\"" +
                ress.getString(R.string.mode_a24) +
                "\",\"sid\":\"" +
                config.getSd() +
                "\",\"uid\":\"" +
                userSession.getUsID() +
                "\",\"token\":\"" +
                userSession.getUsTN() +
                "\",\"status\":" +
                JSONObject.quote(edChangeBS.getText().toString()) +
                ",\"lang\":\"id\"}";

        HttpPole.post(context,
                ress.getString(R.string.bau),
                params)
                .responseHandler(new HttpPoleHandler() {
                    @Override
                    public void onPoleSuccess(String result) {
                        Log.d(TAG, "onPoleSuccess: update status : "+result);
                        try {
                            JSONObject obj = new JSONObject(result);

                            // The server message is shown at once, whatever the outcome.
                            Toast.makeText(activity, obj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT)
                                    .show();

                            // optInt yields 0 for a missing key, so a response without arp_ress
                            // counts as failure.
                            if(obj.optInt(ress.getString(R.string.arp_ress)) == 1){
                                // The one-second delay keeps the loader and toast visible before
                                // the screen closes.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        loader.setVisibility(View.GONE);
                                        // The status echoed by the server, not the typed text, is
                                        // stored in the session and returned to the caller.
                                        userSession.setUsBcST(obj.optString(ress.getString(R.string.lg_bc_st)));
                                        Intent out = new Intent();
                                        out.putExtra("status", obj.optString(ress.getString(R.string.lg_bc_st)));
                                        setResult(RESULT_OK, out);
                                        finish();
                                        overridePendingTransition(0, R.anim.fade_out);
                                    }
                                }, 1000);
                            }else {
                                // Failure path: after 1.5 s the message is shown a second time.
                                // Then error code -1 closes the screen and -2 opens the app
                                // rating.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        loader.setVisibility(View.GONE);
                                        Toast.makeText(activity, obj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT)
                                                .show();
                                        if(obj.optInt(ress.getString(R.string.arp_ec)) == -1){
                                            // 102 is a custom result code that the calling
                                            // activity has to recognise.
                                            setResult(HomeS.RELOG);
                                            activity.finish();
                                            overridePendingTransition(0, R.anim.fade_out);
                                        }else if(obj.optInt(ress.getString(R.string.arp_ec)) == -2){
                                            OpenAppRate.open(activity);
                                        }
                                    }
                                }, 1500);
                            }
                        } catch (JSONException e) {
                            // When the response is not valid JSON, no runnable is posted, so the
                            // loader stays visible.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onPoleFailed(String error) {
                        // On transport failure the loader is hidden after 2 s and the screen stays
                        // open with the text intact.
                        handler.postDelayed(dismissLoader, 2000);
                    }
                });
    }

    private void clear(){
        edChangeBS.setText("");
    }

    private void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        if(activity.getCurrentFocus() != null){
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    private void back(){
        // The caller gets RESULT_CANCELED, so the session status is left unchanged.
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(0, R.anim.fade_out);
    }
}
