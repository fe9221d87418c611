/*
 * Lets the user edit a nickname and send it to the server. The save button hides the keyboard and
 * slides up a confirmation panel over a backdrop. Confirming calls save(), which shows a loader
 * overlay and posts a JSON request built from the stored configuration and user session. If the
 * server reports success, the returned nickname is stored in the session and the activity finishes
 * with RESULT_OK, carrying it under "nick". Back navigation first closes an open confirmation
 * panel; otherwise it finishes with RESULT_CANCELED. Every size is set at runtime as a fraction of
 * the screen width.
 */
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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

public class ChangeName extends AppCompatActivity implements View.OnClickListener {

    /**
     * Log tag taken from the runtime class's simple name, so it reads "ChangeName" in logcat.
     */
    final String TAG = getClass().getSimpleName();
    Activity activity;
    Context context;
    Resources ress;
    SiarankuConfiguration config;
    SiarankuUser userSession;
    Point p;
    String params;
    Handler handler;
    /**
     * Shared runnable that hides the loader overlay; save() posts it with a delay when the request
     * fails.
     */
    Runnable dismissLoader;
    int counter = 0;
    ClassDictionary dics;

    RelativeLayout loader;
    ImageView ivLoader;

    RelativeLayout lyoutToolbar;
    TextView titleToolbar;
    ImageButton btnBack;
    Button btnSave;

    RelativeLayout lyoutNM;
    EditText edChangeNM;
    TextView tvCounterTxt;
    TextView tvInfoTxt;

    LinearLayout confirmRoot;
    LinearLayout lyoutPhoto;
    LinearLayout lyoutChangeName;
    LinearLayout confirmCP;
    LinearLayout confirmPA;
    LinearLayout confirmCN;
    LinearLayout cancelCP;
    LinearLayout cancelCN;

    TextView tvCP;
    TextView tvPA;
    TextView tvCN;
    TextView tvCancelCP;
    TextView tvCancelCN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_name);
        activity = this;
        // The application context serves resources, configuration, session and fonts, while the
        // activity itself is kept for Toasts, the keyboard service and finishing.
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

        // The dictionary is read only when the intent carries extras; otherwise dics stays null,
        // so any reader of it must allow for null.
        if (getIntent().getExtras() != null){
            dics = (ClassDictionary) getIntent().getSerializableExtra(ress.getString(R.string.pass_dcs));
        }

        lyoutToolbar = (RelativeLayout) findViewById(R.id.changeNM_toolbar);
        titleToolbar = (TextView) findViewById(R.id.changNM_tv_header);
        btnBack = (ImageButton) findViewById(R.id.changeNM_btn_bck);
        btnSave = (Button) findViewById(R.id.changeNM_btnSave);
        btnBack.setOnClickListener(this);
        btnSave.setOnClickListener(this);

        loader = (RelativeLayout) findViewById(R.id.loader_root);
        ivLoader = (ImageView) findViewById(R.id.loader_img);
        // Giving the overlay a click listener makes it clickable, so it consumes taps while
        // visible and the views under it cannot be pressed during a request; onClick has no case
        // for this id.
        loader.setOnClickListener(this);

        lyoutNM = (RelativeLayout) findViewById(R.id.changeNM_lyout_ed_NM);
        edChangeNM = (EditText) findViewById(R.id.changeNM_ed_changeNM);
        tvCounterTxt = (TextView) findViewById(R.id.changeNM_tv_counterTxt);
        tvInfoTxt = (TextView) findViewById(R.id.changeNM_tv_infoTxt);

        confirmRoot = (LinearLayout) findViewById(R.id.confirm_root);
        lyoutPhoto = (LinearLayout) findViewById(R.id.confirm_lyout_photo);
        lyoutChangeName = (LinearLayout) findViewById(R.id.confirmation_lyout_changeName);
        confirmCP = (LinearLayout) findViewById(R.id.confirm_takePhoto);
        confirmPA = (LinearLayout) findViewById(R.id.confirm_photoAlbum);
        confirmCN = (LinearLayout) findViewById(R.id.confirm_changeN);
        cancelCP = (LinearLayout) findViewById(R.id.confirm_cancelPP);
        cancelCN = (LinearLayout) findViewById(R.id.confirm_cancelCN);
        tvCP = (TextView) findViewById(R.id.confirm_tv_takePhoto);
        tvPA = (TextView) findViewById(R.id.confirm_tv_photoAlbum);
        tvCN = (TextView) findViewById(R.id.confirm_tv_changeN);
        tvCancelCP = (TextView) findViewById(R.id.confirm_tv_cancelPP);
        tvCancelCN = (TextView) findViewById(R.id.confirm_tv_cancelCN);

        // The backdrop runs hideChangeName(), so tapping outside the panel dismisses it the same
        // way as the cancel row does.
        confirmRoot.setOnClickListener(this);
        confirmCP.setOnClickListener(this);
        confirmPA.setOnClickListener(this);
        confirmCN.setOnClickListener(this);
        cancelCP.setOnClickListener(this);
        cancelCN.setOnClickListener(this);

        titleToolbar.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_b)));
        edChangeNM.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        tvCounterTxt.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        tvInfoTxt.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        tvCP.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        tvPA.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        tvCN.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        tvCancelCP.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        tvCancelCN.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));

        edChangeNM.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current length over a fixed 27 and updates on every change; typing
                // five characters shows "5/27".
                tvCounterTxt.setText(s.length()+"/27");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // These run after every findViewById above because setViewSize() reads each view's layout
        // params and initLoader() needs ivLoader.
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
        // A back press while the panel is open hides the panel and backdrop at once, without the
        // slide-out animation; only a second press leaves the screen.
        if (lyoutChangeName.getVisibility() == View.VISIBLE){
            lyoutChangeName.setVisibility(View.GONE);
            confirmRoot.setVisibility(View.GONE);
        } else {
            back();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.changeNM_btn_bck:
                back();
                break;
            case R.id.changeNM_btnSave:
                // The keyboard is hidden first so it does not cover the confirmation panel that
                // slides up from the bottom.
                hideSoftKeyboard(activity);
                showChangeName();
                break;
            case R.id.confirm_root:
                hideChangeName();
                break;
            case R.id.confirm_takePhoto:

                break;
            case R.id.confirm_photoAlbum:

                break;
            // This confirmation row is the only path that reaches save().
            case R.id.confirm_changeN:
                save();
                break;
            case R.id.confirm_cancelPP:

                break;
            case R.id.confirm_cancelCN:
                hideChangeName();
                break;
        }
    }

    private void initLoader(){
        // Ion loads the GIF from the app's assets into the overlay image once, before the loader
        // is ever shown.
        Ion.with(activity)
                .load("file:///android_asset/loader.gif")
                .intoImageView(ivLoader);
    }

    private void setTextFromDics(){

    }

    private void setViewSize(){
        // Every size derives from the screen width p.x with truncating integer math; at 1080 px,
        // colom is 10 (10.8), row7 is 32 (32.4), row4 is 21 (21.6), the toolbar is 129, the loader
        // image is 432 square and the editor's left margin is 43.
        p = SizeScreen.get(context);
        int colom = p.x * 1 / 100;
        int row7 = p.x * 3 / 100;
        int row4 = p.x * 2 / 100;

        // The casts require these exact parent layout types, or they throw ClassCastException; the
        // params are changed in place and never set back, so this relies on running in onCreate
        // before the first layout pass.
        LinearLayout.LayoutParams paramsToolbar = (LinearLayout.LayoutParams) lyoutToolbar.getLayoutParams();
        paramsToolbar.height = p.x * 12 / 100;

        RelativeLayout.LayoutParams paramsIvLoader = (RelativeLayout.LayoutParams) ivLoader.getLayoutParams();
        paramsIvLoader.width = p.x * 40 / 100;
        paramsIvLoader.height = p.x * 40 / 100;

        LinearLayout.LayoutParams paramsLyoutNM = (LinearLayout.LayoutParams) lyoutNM.getLayoutParams();
        paramsLyoutNM.topMargin = row7;

        RelativeLayout.LayoutParams paramsEdCN = (RelativeLayout.LayoutParams) edChangeNM.getLayoutParams();
        paramsEdCN.leftMargin = p.x * 4 / 100;

        RelativeLayout.LayoutParams paramsTvCounter = (RelativeLayout.LayoutParams) tvCounterTxt.getLayoutParams();
        paramsTvCounter.topMargin = colom;
        paramsTvCounter.rightMargin = colom;

        RelativeLayout.LayoutParams paramsTvInfo = (RelativeLayout.LayoutParams) tvInfoTxt.getLayoutParams();
        paramsTvInfo.topMargin = colom;
        paramsTvInfo.leftMargin = colom;

        LinearLayout.LayoutParams paramsCancelPP = (LinearLayout.LayoutParams) cancelCP.getLayoutParams();
        paramsCancelPP.topMargin = row4;

        LinearLayout.LayoutParams paramsCancelCN = (LinearLayout.LayoutParams) cancelCN.getLayoutParams();
        paramsCancelCN.topMargin = row4;
    }

    private void save(){
        // The overlay is shown before the request; each response path hides it again after its own
        // delay.
        loader.setVisibility(View.VISIBLE);

        // Only the nickname goes through JSONObject.quote, which adds the surrounding quotes and
        // escapes quotes and backslashes, so a name like a"b becomes "a\"b" and the body stays
        // valid JSON.
        params = "{" +
                "\"mode\":\""+ress.getString(R.string.mode_a25)+"\"," +
                "\"sid\":\""+config.getSd()+"\"," +
                "\"uid\":\""+userSession.getUsID()+"\"," +
                "\"token\":\""+userSession.getUsTN()+"\"," +
                "\"nickname\":"+JSONObject.quote(edChangeNM.getText().toString())+"," +
                "\"lang\":\""+config.getLang()+"\"" +
                "}";
        Log.d(TAG, "save: nickname : "+edChangeNM.getText().toString());
        // The endpoint comes from a string resource; the handler receives the raw response text,
        // which is parsed below.
        HttpPole.post(context, ress.getString(R.string.bau), params).responseHandler(new HttpPoleHandler() {
            @Override
            public void onPoleSuccess(String result) {
                Log.d(TAG, "onPoleSuccess: update status : "+result);
                try {
                    final JSONObject obj = new JSONObject(result);
                    // The server's message is toasted as soon as the response parses, before the
                    // success flag is checked.
                    Toast.makeText(activity, obj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT).show();

                    // optInt returns 0 when the key is missing or not numeric, so a response
                    // without the flag takes the failure branch.
                    if (obj.optInt(ress.getString(R.string.arp_ress)) == 1){
                        // The one-second delay keeps the loader and toast on screen before
                        // closing; the nickname saved afterwards is the one returned by the
                        // server, not the edited text.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loader.setVisibility(View.GONE);

                                // change session name
                                userSession.setUsNM(obj.optString(ress.getString(R.string.upd_nick)));
                                // pass the new name back to the caller
                                Intent out = new Intent();
                                // The caller reads the new name from the "nick" extra; optString
                                // yields an empty string if the response lacks that field.
                                out.putExtra("nick", obj.optString(ress.getString(R.string.upd_nick)));
                                setResult(Activity.RESULT_OK, out);
                                finish();
                                // Called after finish(), this gives no enter animation to the
                                // screen below and fades this one out.
                                overridePendingTransition(0, R.anim.fade_out);
                            }
                        }, 1000);
                    } else {
                        // On failure, the overlay stays up for 1.5 seconds before the message is
                        // shown again and the error code is checked.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loader.setVisibility(View.GONE);
                                Toast.makeText(activity, obj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT).show();
                                // Error code -1 ends the screen with the HomeS.RELOG result code
                                // instead of OK or CANCELED. Code -2 opens OpenAppRate and stays
                                // on this screen. Any other code just hides the loader so the user
                                // can retry.
                                if (obj.optInt(ress.getString(R.string.arp_ec)) == -1){
                                    setResult(HomeS.RELOG);
                                    activity.finish();
                                    overridePendingTransition(0, R.anim.fade_out);
                                } else if (obj.optInt(ress.getString(R.string.arp_ec)) == -2){
                                    OpenAppRate.open(activity);
                                }
                            }
                        }, 1500);
                    }
                } catch (JSONException e) {
                    // A response that does not parse is only printed; no dismissal is posted, so
                    // the loader overlay stays visible.
                    e.printStackTrace();
                }
            }

            @Override
            public void onPoleFailed(String error) {
                // A transport failure shows no message; the overlay is hidden after two seconds
                // and the screen stays open.
                handler.postDelayed(dismissLoader, 2000);
            }
        });
    }

    private void showChangeName(){
        // Posted via runOnUiThread; when called from onClick it is already on the UI thread, so it
        // runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Animation animIn = AnimationUtils.loadAnimation(context, R.anim.bot_in);
                animIn.setDuration(500);

                confirmRoot.setVisibility(View.VISIBLE);
                // The backdrop is made visible before the panel so it is in place as the bot_in
                // slide starts; the animation's duration is forced to 500 ms.
                lyoutChangeName.setAnimation(animIn);
                lyoutChangeName.setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideChangeName(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Animation animOut = AnimationUtils.loadAnimation(context, R.anim.bot_out);
                animOut.setDuration(500);

                lyoutChangeName.setAnimation(animOut);
                lyoutChangeName.setVisibility(View.GONE);

                // The backdrop is hidden after 502 ms, just after the 500 ms slide-out ends, so it
                // stays behind the panel until the panel is gone.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        confirmRoot.setVisibility(View.GONE);
                    }
                }, 500+2);
            }
        });
    }

    private void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to pass, so the hide call is skipped.
        if (activity.getCurrentFocus() != null)
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(), 0);
    }

    private void back(){
        // Every manual exit reports RESULT_CANCELED; only a successful save returns RESULT_OK.
        setResult(Activity.RESULT_CANCELED);
        finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

}
