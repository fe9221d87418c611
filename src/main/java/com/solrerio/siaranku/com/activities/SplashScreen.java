/*
 * Runs the startup sequence: asks the server for configuration, then walks five runtime
 * permissions one at a time, then opens the home screen. Each onStart posts the request with the
 * stored session id and user id; on success it stores image URLs and a new session id, parses the
 * gift and emoticon lists, and loads the dictionary. A failed request shows the error and closes
 * the app screen. The permission walk is split between rAPM and onRequestPermissionsResult, which
 * share counterRamp and ressGranted. After 1.5 seconds the home screen is opened with the
 * dictionary, gifts and emoticons, but only when all five were granted.
 */
package com.solrerio.siaranku.com.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrerio.siaranku.com.R;
import com.solrerio.siaranku.com.caches.SiarankuConfiguration;
import com.solrerio.siaranku.com.caches.SiarankuUser;
import com.solrerio.siaranku.com.interfaces.HttpPoleHandler;
import com.solrerio.siaranku.com.models.ClassDictionary;
import com.solrerio.siaranku.com.models.ClassEmo;
import com.solrerio.siaranku.com.models.ClassGift;
import com.solrerio.siaranku.com.models.FontBank;
import com.solrerio.siaranku.com.models.HttpPole;
import com.solrerio.siaranku.com.models.SizeScreen;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends AppCompatActivity {
    final String TAG = getClass().getSimpleName();
    /**
     * ressGranted counts granted permissions. counterRamp is the index of the next entry to check
     * in getListReqPermission(). Both are fields, so they keep their values across callbacks; each
     * walk starts them at 0.
     */
    int ressGranted=0; // <<< util for permission
    int counterRamp=0;
    Context context;
    Activity activity;
    Resources ress;
    ImageView imgLogo;
    TextView txtUpdateFile;
    TextView tvVersion;

    /**
     * One request code per permission; onRequestPermissionsResult does not look at them, because
     * counterRamp already records where the walk stopped.
     */
    final int PERMISSION_STORAGE_R = 82;
    final int PERMISSION_STORAGE_W = 83;
    final int PERMISSION_G_ACCOUNT = 84;
    final int PERMISSION_CONTACT = 85;
    final int PERMISSION_PHONE_STATE = 86;

    SiarankuConfiguration config;
    SiarankuUser userSession;
    ClassGift gft;
    ClassEmo em;
    ClassDictionary dics;
    String url;
    String params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        activity = this;
        context = getApplicationContext();
        ress = getResources();

        // Configuration and user session are built from the application context, so their stored
        // values are read afresh on each onCreate.
        config = new SiarankuConfiguration(context);
        userSession = new SiarankuUser(context);

        gft = new ClassGift(context);
        em = new ClassEmo(context);

        txtUpdateFile = (TextView) findViewById(R.id.splashscreen_tv_updatefile);
        imgLogo = (ImageView) findViewById(R.id.splashscreen_iv_logo);
        tvVersion = (TextView) findViewById(R.id.splashscreen_tv_version);

        txtUpdateFile.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_r)));
        tvVersion.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_r)));

        // Shows the installed version name for the package named in resources; if the lookup
        // fails, the stack trace is printed and the version text keeps its layout value.
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(ress.getString(R.string.pck_name),0);
            tvVersion.setText("v "+pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        setViewSize();

    }// << eof onCreate

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");

        // Runs in onStart, not onCreate, so the configuration request and the permission walk
        // start again each time the activity becomes visible.
        url = ress.getString(R.string.bau);
        // The body is a JSON string built by concatenation: mode, the stored session id under the
        // conf_sid key, and the user id.
        params = "{\"mode\":\""+ress.getString(R.string.mode_a1)+"\",\""+ress.getString(R.string.conf_sid)+"\":\""+config.getSd()+"\",\"uid\":\""+userSession.getUsID()+"\"}";
        HttpPole.post(context,url,params).responseHandler(new HttpPoleHandler() {
            @Override
            public void onPoleSuccess(String result) {

                Log.d(TAG, "success request : "+result);
                try {
                    JSONObject rootObj = new JSONObject(result);
                    // optInt gives 0 when the status key is missing, so only an explicit 1 leads
                    // to the config being stored.
                    if(rootObj.optInt(ress.getString(R.string.arp_ress))== 1 ){
                        // The session id is saved before the nested object is read, so it is kept
                        // even if a later getJSONObject or getJSONArray throws.
                        config.setSd(rootObj.optString(ress.getString(R.string.conf_sid)));
                        // getJSONObject and getJSONArray throw JSONException when the key is
                        // missing; the catch below only prints it, so later steps in this block,
                        // including the dictionary, are skipped.
                        JSONObject obj = rootObj.getJSONObject(ress.getString(R.string.conf_nm));

                        config.setImgBcUrl(obj.optString(ress.getString(R.string.conf_bc_url)));
                        config.setImgBnUrl(obj.optString(ress.getString(R.string.conf_bn_url)));
                        config.setImgUsUrl(obj.optString(ress.getString(R.string.conf_u_url)));
                        config.setImgAUrl(obj.optString(ress.getString(R.string.conf_a_url)));
                        config.setImgGUrl(obj.optString(ress.getString(R.string.conf_g_url)));
                        config.setImgLUrl(obj.optString(ress.getString(R.string.conf_l_url)));
                        config.setImgEmUrl(obj.optString(ress.getString(R.string.conf_em_url)));
                        config.setImgBdgUrl(obj.optString(ress.getString(R.string.conf_bdg_url)));

                        //gift config parse
                        gft.parse(rootObj.getJSONArray(ress.getString(R.string.gft_nm)));

                        //emo config parse
                        em.parse(rootObj.getJSONArray(ress.getString(R.string.emo_nm)));

                        // sementara lang masih statik
                        String sLang = "en";
                        config.setLang(sLang);
                        // The dictionary is built from the language read back out of config, so it
                        // uses the value just saved.
                        dics = new ClassDictionary(context,config.getLang());
                        dics.loadLang();

                        // log show
                        Log.d(TAG, "config data : "+config.getSd()+", \n "+config.getImgBcUrl()+", \n"+config.getImgBnUrl()+", \n"+config.getImgUsUrl()+", \n"+config.getImgAUrl()+", \n"+config.getImgGUrl()+", \n"+config.getImgLUrl());
                        Log.d(TAG, "onPoleSuccess: list gift : "+gft.getListGifts().size());
                        Log.d(TAG, "onPoleSuccess: list emo : "+em.getListEmos().size() );
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // walk through the required permissions from the first one, counting afresh
                counterRamp = 0;
                ressGranted = 0;
                // The permission walk runs after both a rejected status and a parse error, so dics
                // may still be null when goToHome passes it on.
                rAPM(0);

            }

            @Override
            public void onPoleFailed(String error) {
                Log.d(TAG, "failed request : "+error);
                // A failed request shows the error text and closes the splash screen without going
                // any further.
                Toast.makeText(activity,error,Toast.LENGTH_SHORT).show();
                finish();
            }// << eof response failed
        });// << eof http pole
    }// << eof on start

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }


    /////////// -- my function
    private void goToHome(){
        // Waits 1500 ms before starting HomeS; finish after starting it removes the splash screen
        // from the back stack.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent homeS = new Intent(activity, HomeS.class);
                homeS.putExtra(ress.getString(R.string.pass_dcs),dics);
                homeS.putExtra(ress.getString(R.string.pass_gft),gft);
                homeS.putExtra(ress.getString(R.string.pass_em),em);
                startActivity(homeS);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
            }
        }, 1500);
    }


    void setViewSize(){
        Point p = SizeScreen.get(context);

        // The logo is a square 55% of the screen width, e.g. 1080 * 55 / 100 = 594 px on a 1080 px
        // wide screen.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)imgLogo.getLayoutParams();
        params.width = p.x * 55/100;
        params.height = p.x * 55/100;

    }

    /**
     * The order of this list sets the order in which permissions are asked for; the last entry is
     * not one of the five permission names, so reaching it sends rAPM to its default branch.
     */
    ArrayList<String> getListReqPermission(){
        ArrayList<String> LResult = new ArrayList<>();

        LResult.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        LResult.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LResult.add(Manifest.permission.GET_ACCOUNTS);
        LResult.add(Manifest.permission.READ_CONTACTS);
        LResult.add(Manifest.permission.READ_PHONE_STATE);
        LResult.add("");

        return LResult;
    }


    /**
     * Handles the entry at idx. Each case increments counterRamp before checking, so counterRamp
     * always names the next entry. If the permission is granted, it counts it and recurses
     * straight on. If not, it requests the permission and returns, and the walk carries on from
     * onRequestPermissionsResult.
     */
    void rAPM(int idx){

        // make array of needed permission
        ArrayList<String> LNeed = getListReqPermission();

        // String switch; no case matches the final list entry, so that entry ends the walk.
        switch(LNeed.get(idx)){

            case Manifest.permission.READ_EXTERNAL_STORAGE:
                counterRamp++;
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_STORAGE_R);
                } else {
                    ressGranted++;
                    rAPM(counterRamp);
                }
                break;

            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                counterRamp++;
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_STORAGE_W);
                } else {
                    ressGranted++;
                    rAPM(counterRamp);
                }
                break;

            case Manifest.permission.GET_ACCOUNTS:
                counterRamp++;
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.GET_ACCOUNTS)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.GET_ACCOUNTS}, PERMISSION_G_ACCOUNT);
                } else {
                    ressGranted++;
                    rAPM(counterRamp);
                }
                break;

            case Manifest.permission.READ_CONTACTS:
                counterRamp++;
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.READ_CONTACTS}, PERMISSION_CONTACT);
                } else {
                    ressGranted++;
                    rAPM(counterRamp);
                }
                break;

            case Manifest.permission.READ_PHONE_STATE:
                counterRamp++;
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSION_PHONE_STATE);
                } else {
                    ressGranted++;
                    rAPM(counterRamp);
                }
                break;

            // Reached after all five entries. With all granted ressGranted is 5 and home opens;
            // e.g. if write storage is denied and the rest granted, the count ends at 4, so a
            // toast is shown and the activity closes.
            default:
                Log.d(TAG, "rAPM: ressGranted : "+ressGranted);
                if(ressGranted==5){
                    goToHome();
                }
                else {
                    Toast.makeText(activity, "Please grant all permission to continue", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array (an interrupted request) counts as not granted, like a
        // denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ressGranted++;
        }

        // Continues the walk from the entry after the one just requested, whether it was granted
        // or not; the decision is made only once in rAPM's default branch.
        rAPM(counterRamp);

    }
}
