/*
 * Lets the user change their password by entering the old one and the new one twice. Save hides
 * the keyboard and compares the two new entries. Only when they match does it show a loader
 * overlay and post a JSON request with the session ids, token, old password and new password. A
 * success flag of 1 toasts and leaves through back(). A flag of 0 shows the server's message and
 * acts on its error code. Layout sizes are set at runtime from the screen width.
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

public class ChangePass extends AppCompatActivity implements View.OnClickListener{

    /**
     * Log tag taken from the runtime class's simple name.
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
     * Shared runnable that hides the loader overlay, posted after a response or a failure.
     */
    Runnable dismissLoader;
    ClassDictionary dics;

    RelativeLayout loader;
    ImageView ivLoader;
    RelativeLayout lyoutToolbar;
    TextView titleToolbar;
    ImageButton btnBack;
    Button btnSave;
    LinearLayout lyoutOldPass;
    EditText edOldPass;
    LinearLayout lyoutNewPass;
    EditText edNewPass;
    LinearLayout lyoutRepPass;
    EditText edRepPass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pass);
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

        // The dictionary is set only when the intent has extras, so dics may remain null.
        if (getIntent().getExtras() != null){
            dics = (ClassDictionary) getIntent().getSerializableExtra(ress.getString(R.string.pass_dcs));
        }

        lyoutToolbar = (RelativeLayout) findViewById(R.id.changePw_toolbar);
        titleToolbar = (TextView) findViewById(R.id.changPw_tv_header);
        btnBack = (ImageButton) findViewById(R.id.changePw_btn_bck);
        btnSave = (Button) findViewById(R.id.changePw_btnSave);
        btnBack.setOnClickListener(this);
        btnSave.setOnClickListener(this);

        loader = (RelativeLayout) findViewById(R.id.loader_root);
        ivLoader = (ImageView) findViewById(R.id.loader_img);
        // The click listener makes the overlay clickable, so it swallows taps on the form while a
        // request runs; onClick ignores its id.
        loader.setOnClickListener(this);

        lyoutOldPass = (LinearLayout) findViewById(R.id.changePw_lyout_oldPw);
        edOldPass = (EditText) findViewById(R.id.changePw_ed_oldPw);
        lyoutNewPass = (LinearLayout) findViewById(R.id.changePw_lyout_newPw);
        edNewPass = (EditText) findViewById(R.id.changePw_ed_newPw);
        lyoutRepPass = (LinearLayout) findViewById(R.id.changePw_lyout_repeatPw);
        edRepPass = (EditText) findViewById(R.id.changePw_ed_repeatPw);

        edOldPass.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        edNewPass.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        edRepPass.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));

        // These need the views bound above, because setViewSize() reads their layout params and
        // initLoader() fills ivLoader.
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
        // There is no overlay panel here, so a back press always leaves with RESULT_CANCELED.
        back();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.changePw_btn_bck:
                // The keyboard is closed before finishing so it does not linger over the screen
                // below.
                hideSoftKeyboard(activity);
                back();
                break;
            case R.id.changePw_btnSave:
                hideSoftKeyboard(activity);
                savePass();
                break;
        }
    }

    private void initLoader(){
        // Loads the GIF from the app's assets into the overlay image once.
        Ion.with(activity)
                .load("file:///android_asset/loader.gif")
                .intoImageView(ivLoader);
    }

    private void setTextFromDics(){

    }

    private void setViewSize(){
        p = SizeScreen.get(context);
        // At a screen width of 1080 px, row1 is 21 (21.6 truncated), row3 is 54, the toolbar is
        // 129 px high and the loader image is 432 px square.
        int row1 = p.x * 2 / 100;
        int row3 = p.x * 5 / 100;

        // The casts require these parent layout types; the params are changed in place, relying on
        // onCreate running before the first layout.
        LinearLayout.LayoutParams paramsToolbar = (LinearLayout.LayoutParams) lyoutToolbar.getLayoutParams();
        paramsToolbar.height = p.x * 12 / 100;

        RelativeLayout.LayoutParams paramsIvLoader = (RelativeLayout.LayoutParams) ivLoader.getLayoutParams();
        paramsIvLoader.width = p.x * 40 / 100;
        paramsIvLoader.height = p.x * 40 / 100;

        LinearLayout.LayoutParams paramsOldPas = (LinearLayout.LayoutParams) lyoutOldPass.getLayoutParams();
        paramsOldPas.topMargin = row1;
        paramsOldPas.bottomMargin = row1;

        LinearLayout.LayoutParams paramsEdOldPas = (LinearLayout.LayoutParams) edOldPass.getLayoutParams();
        paramsEdOldPas.leftMargin = row3;

        LinearLayout.LayoutParams paramsEdNewPas = (LinearLayout.LayoutParams) edNewPass.getLayoutParams();
        paramsEdNewPas.leftMargin = row3;

        LinearLayout.LayoutParams paramsRepPas = (LinearLayout.LayoutParams) lyoutRepPass.getLayoutParams();
        paramsRepPas.topMargin = row1;
        paramsRepPas.bottomMargin = row1;

        LinearLayout.LayoutParams paramsEdRepPas = (LinearLayout.LayoutParams) edRepPass.getLayoutParams();
        paramsEdRepPas.leftMargin = row3;
    }

    /**
     * String.equals is an exact, case-sensitive match, so "abc" and "ABC" fail, while two empty
     * fields count as matching.
     */
    private boolean checkPass(String newPass, String repeatPass){
        boolean ok = false;
        if (newPass.equals(repeatPass)){
            ok = true;
        }
        return ok;
    }

    private void savePass(){
        // getText().toString() gives an empty string for an empty field, never null.
        boolean matchPass = checkPass(edNewPass.getText().toString(), edRepPass.getText().toString());
        if (matchPass){
            loader.setVisibility(View.VISIBLE);

            // Both passwords go through JSONObject.quote, which escapes quotes and backslashes;
            // for example, p"w is sent as "p\"w".
            params = "{" +
                    "\"mode\":\""+ress.getString(R.string.mode_a23)+"\"," +
                    "\"sid\":\""+config.getSd()+"\"," +
                    "\"uid\":\""+userSession.getUsID()+"\"," +
                    "\"token\":\""+userSession.getUsTN()+"\"," +
                    "\"old_pass\":"+JSONObject.quote(edOldPass.getText().toString())+"," +
                    "\"new_pass\":"+JSONObject.quote(edNewPass.getText().toString()) +
                    "}";

            HttpPole.post(context, ress.getString(R.string.bau), params).responseHandler(new HttpPoleHandler() {
                @Override
                public void onPoleSuccess(String result) {
                    Log.d(TAG, "onPoleSuccess: save pass : "+result);
                    try {
                        JSONObject obj = new JSONObject(result);
                        // optInt returns 0 for a missing or non-numeric flag, so such a response
                        // takes the 0 branch below; any other value, such as 2, matches neither
                        // branch and leaves the loader showing.
                        if (obj.optInt(ress.getString(R.string.arp_ress)) == 1){
                            // Hides the overlay after 10 ms.
                            handler.postDelayed(dismissLoader, 10);
                            Toast.makeText(activity, "Change password success.", Toast.LENGTH_SHORT).show();
                            // Success leaves through back(), so the caller receives
                            // RESULT_CANCELED here too; the toast outlives the finished activity.
                            back();
                        } else if (obj.optInt(ress.getString(R.string.arp_ress)) == 0){
                            handler.postDelayed(dismissLoader, 10);
                            Toast.makeText(activity, obj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT).show();
                            // Error code -1 finishes with the HomeS.RELOG result code instead of
                            // RESULT_CANCELED.
                            if (obj.optInt(ress.getString(R.string.arp_ec)) == -1){
                                if (obj.optInt(ress.getString(R.string.arp_ec)) == -1){
                                    setResult(HomeS.RELOG);
                                    activity.finish();
                                    overridePendingTransition(0, R.anim.fade_out);
                                } else if (obj.optInt(ress.getString(R.string.arp_ec)) == -2){
                                    OpenAppRate.open(activity);
                                }
                            } else if (obj.optInt(ress.getString(R.string.arp_ec)) == -2){
                                // Error code -2 opens OpenAppRate and keeps this screen open.
                                OpenAppRate.open(activity);
                            }
                        }
                    } catch (JSONException e) {
                        // A response that does not parse is only printed; no dismissal is posted,
                        // so the overlay stays up.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPoleFailed(String error) {
                    // A transport failure shows no message; the overlay is hidden after 2.5
                    // seconds and the form stays open for another try.
                    handler.postDelayed(dismissLoader, 2500);
                }
            });
        } else {
            // On a mismatch no request is sent and the loader is never shown.
            Toast.makeText(activity, "Password not match.", Toast.LENGTH_SHORT).show();
        }
    }

    private void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        // Without a focused view there is no window token, so the hide call is skipped.
        if (activity.getCurrentFocus() != null)
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(), 0);
    }

    private void back(){
        setResult(Activity.RESULT_CANCELED);
        finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

}
