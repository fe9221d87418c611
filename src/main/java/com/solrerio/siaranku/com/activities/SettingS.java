/*
 * Builds the settings screen: finds the rows for change password, friend notification, about,
 * feedback and sign out, plus a share button, and sizes their margins from the screen width. Every
 * click goes through onClick, which either opens another screen, shows a toast, or ends this
 * screen with a result code for its caller. The dictionary received in the starting intent is
 * forwarded unchanged to the screens it opens. A RELOG result from the change-password screen is
 * passed back up, so the caller sees it just as it would a sign-out result.
 */
package com.solrerio.siaranku.com.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.solrerio.siaranku.com.R;
import com.solrerio.siaranku.com.caches.SiarankuConfiguration;
import com.solrerio.siaranku.com.caches.SiarankuUser;
import com.solrerio.siaranku.com.models.ClassDictionary;
import com.solrerio.siaranku.com.models.FontBank;
import com.solrerio.siaranku.com.models.SizeScreen;

public class SettingS extends AppCompatActivity implements View.OnClickListener {
    /**
     * Runtime simple class name used as the log tag, so it reads "SettingS" here.
     */
    final String TAG = getClass().getSimpleName();
    Activity activity;
    Context context;
    Resources ress;
    Point p;

    SiarankuConfiguration config;
    SiarankuUser userSession;
    ClassDictionary dics;

    /**
     * Request codes for startActivityForResult; onActivityResult matches results from the
     * change-password screen by ToChangPass, and ToAboutS tags the about screen launch.
     */
    final int ToChangPass = 11;
    final int ToFeedBack = 12;
    final int ToAboutS = 15;

    RelativeLayout lyoutToolbar;
    TextView titleToolbar;
    ImageButton btnBack;
    LinearLayout changePassword;
    TextView tvChangePassword;
    ImageView next1;
    LinearLayout friendNotification;
    TextView tvFriendNotif;
    ImageView next2;
    LinearLayout aboutSiaranku;
    TextView tvAboutSiaranku;
    ImageView next3;
    LinearLayout giveFeedback;
    TextView tvGiveFeedback;
    ImageView next4;
    TextView nFriendNotification;
    LinearLayout signOut;
    TextView tvSignOut;
    ImageView next5;

    Button btnShare;
    View border1,border2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_s);

        // The resources come from the application context, so the string keys and font names are
        // read from the app-wide resources.
        activity= this;
        context = activity.getApplicationContext();
        ress = context.getResources();
        // dics is only read when the intent has extras; otherwise it stays null, and that null is
        // what goToChangePass and goToAboutS put into their intents.
        if(getIntent().getExtras()!=null){
            dics = (ClassDictionary)getIntent().getSerializableExtra(ress.getString(R.string.pass_dcs));
        }

        lyoutToolbar = (RelativeLayout)findViewById(R.id.settingS_toolbar);
        titleToolbar = (TextView) findViewById(R.id.settingS_tv_header);
        btnBack = (ImageButton) findViewById(R.id.settingS_btn_bck);

        changePassword = (LinearLayout) findViewById(R.id.settingS_lyout_changePass);
        tvChangePassword = (TextView) findViewById(R.id.settingS_tv_changePass);
        next1 = (ImageView)findViewById(R.id.settingS_next1);
        // This activity is the single click listener for the back button, every row and the share
        // button; onClick tells them apart by view id.
        btnBack.setOnClickListener(this);
        changePassword.setOnClickListener(this);

        friendNotification = (LinearLayout) findViewById(R.id.settingS_lyout_fNotif);
        tvFriendNotif = (TextView) findViewById(R.id.settingS_tv_friendNotif);
        next2 = (ImageView)findViewById(R.id.settingS_next2);
        friendNotification.setOnClickListener(this);

        aboutSiaranku = (LinearLayout) findViewById(R.id.settingS_lyout_aboutS);
        tvAboutSiaranku= (TextView) findViewById(R.id.settingS_tv_aboutS);
        next3 = (ImageView)findViewById(R.id.settingS_next3);
        aboutSiaranku.setOnClickListener(this);

        giveFeedback = (LinearLayout) findViewById(R.id.settingS_lyout_gvFeedBack);
        tvGiveFeedback = (TextView) findViewById(R.id.settingS_tv_gvFeedBack);
        next4 =(ImageView)findViewById(R.id.settingS_next4);
        giveFeedback.setOnClickListener(this);

        signOut = (LinearLayout)findViewById(R.id.settingS_lyout_SignOut);
        tvSignOut = (TextView) findViewById(R.id.settingS_tv_SignOut);
        next5 = (ImageView)findViewById(R.id.settingS_next5);
        signOut.setOnClickListener(this);

        btnShare = (Button)findViewById(R.id.settingS_btnShare);
        border1 = findViewById(R.id.settingS_border_1);
        border2 = findViewById(R.id.settingS_border_2);
        btnShare.setOnClickListener(this);

        // The toolbar title gets the bold font resource and each row label gets the regular one,
        // both looked up through FontBank by name.
        titleToolbar.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_b)));
        tvChangePassword.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_r)));
        tvFriendNotif.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_r)));
        tvAboutSiaranku.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_r)));
        tvGiveFeedback.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_r)));
        tvSignOut.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_r)));

        // Must run after all findViewById calls, since it casts and edits the layout params of
        // those views; the params are changed in place here in onCreate, before the first layout
        // pass reads them.
        setViewSize();
        setTextFromDics();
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
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the change-password request is handled: if it returns HomeS.RELOG, this screen sets
        // the same code and closes with a fade, so the relog signal reaches whoever started
        // Settings. Any other request code or result is ignored.
        switch (requestCode){
            case ToChangPass:
                switch (resultCode){
                    case HomeS.RELOG:
                        setResult(HomeS.RELOG);
                        finish();
                        overridePendingTransition(0,R.anim.fade_out);
                        break;
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.settingS_btn_bck:
                back();
                break;
            case R.id.settingS_lyout_changePass:
                goToChangePass();
                break;
            // The friend-notification row only shows a toast and opens nothing.
            case R.id.settingS_lyout_fNotif:
                Toast.makeText(activity,"This feature is not available yet",Toast.LENGTH_SHORT).show();
                break;
            case R.id.settingS_lyout_aboutS:
                goToAboutS();
                break;
            case R.id.settingS_lyout_gvFeedBack:
                goToGvFeedBack();
                break;
            case R.id.settingS_lyout_SignOut:
                logout();
                break;
            case R.id.settingS_btnShare:
                Toast.makeText(activity,"run share fb",Toast.LENGTH_SHORT).show();
                // The Facebook SDK is initialised just before the request is built, on each tap of
                // the share button.
                FacebookSdk.sdkInitialize(activity);
                // The single parameter posted is a "link" value, sent with the current access
                // token as a POST to the user's feed.
                Bundle params = new Bundle();
                params.putString("link","http://www.broadcast.example/sampleprofile");
                GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(),
                        "/me/feed",
                        params,
                        HttpMethod.POST,
                        new GraphRequest.Callback(){
                            @Override
                            public void onCompleted(GraphResponse response){
                                // The callback only logs the response, so success or failure is
                                // not shown to the user.
                                Log.d(TAG, "onCompleted: shareFB : "+response);
                            }
                        });
                // Sent asynchronously, so onClick returns at once and the result arrives later in
                // the callback above.
                request.executeAsync();
                break;
        }
    }

    private void setTextFromDics(){
    }

    private void setViewSize(){
        // All sizes are derived from p.x, the screen width returned by SizeScreen, so they scale
        // with the device.
        p = SizeScreen.get(context);

        // Multiplying before dividing keeps the percentage from truncating to zero; integer
        // division then drops the fraction. For example, with p.x = 1080: rowMargin = 2160/100 =
        // 21, columnMargin = 5400/100 = 54, borderMargin = 8640/100 = 86.
        int rowMargin = p.x*2/100;      //margin top to top of row, bottom of row
        int columnMargin = p.x*5/100;   //margin side
        int borderMargin = p.x*8/100;   //border line margin

        LinearLayout.LayoutParams paramsToolbar = (LinearLayout.LayoutParams) lyoutToolbar.getLayoutParams();
        // The toolbar is 12% of the width, e.g. 12960/100 = 129 px on a 1080 px wide screen.
        paramsToolbar.height = p.x*12/100;

        // Only the change-password row gets both top and bottom row margins; the middle rows keep
        // their layout spacing.
        LinearLayout.LayoutParams paramsChangePW = (LinearLayout.LayoutParams) changePassword.getLayoutParams();
        paramsChangePW.topMargin = rowMargin;
        paramsChangePW.bottomMargin = rowMargin;
        // Labels are inset from the left and arrows from the right by the same columnMargin, so
        // text and arrows line up along both edges.
        RelativeLayout.LayoutParams paramsTvChangPw = (RelativeLayout.LayoutParams)tvChangePassword.getLayoutParams();
        paramsTvChangPw.leftMargin = columnMargin;
        LinearLayout.LayoutParams paramsNext1 = (LinearLayout.LayoutParams) next1.getLayoutParams();
        paramsNext1.rightMargin = columnMargin;

        // Both divider lines are inset 8% on each side, which makes them narrower than the rows
        // they separate.
        LinearLayout.LayoutParams paramsBorder1=(LinearLayout.LayoutParams)border1.getLayoutParams();
        paramsBorder1.leftMargin = borderMargin;
        paramsBorder1.rightMargin = borderMargin;
        LinearLayout.LayoutParams paramsBorder2=(LinearLayout.LayoutParams)border2.getLayoutParams();
        paramsBorder2.leftMargin = borderMargin;
        paramsBorder2.rightMargin = borderMargin;

        RelativeLayout.LayoutParams paramsTvFriendNotif = (RelativeLayout.LayoutParams) tvFriendNotif.getLayoutParams();
        paramsTvFriendNotif.leftMargin = columnMargin;
        LinearLayout.LayoutParams paramsNext2 = (LinearLayout.LayoutParams) next2.getLayoutParams();
        paramsNext2.rightMargin = columnMargin;

        RelativeLayout.LayoutParams paramsTvAboutS = (RelativeLayout.LayoutParams)tvAboutSiaranku.getLayoutParams();
        paramsTvAboutS.leftMargin = columnMargin;
        LinearLayout.LayoutParams paramsNext3 = (LinearLayout.LayoutParams) next3.getLayoutParams();
        paramsNext3.rightMargin = columnMargin;

        RelativeLayout.LayoutParams paramsTvFeedBack = (RelativeLayout.LayoutParams)tvGiveFeedback.getLayoutParams();
        paramsTvFeedBack.leftMargin = columnMargin;
        LinearLayout.LayoutParams paramsNext4 = (LinearLayout.LayoutParams) next4.getLayoutParams();
        paramsNext4.rightMargin = columnMargin;

        // The sign-out row gets only a top margin, giving a gap above it.
        LinearLayout.LayoutParams paramsSignO = (LinearLayout.LayoutParams)signOut.getLayoutParams();
        paramsSignO.topMargin = rowMargin ;
        RelativeLayout.LayoutParams paramsTvSignOut = (RelativeLayout.LayoutParams)tvSignOut.getLayoutParams();
        paramsTvSignOut.leftMargin = columnMargin;
        LinearLayout.LayoutParams paramsNext5 = (LinearLayout.LayoutParams) next5.getLayoutParams();
        paramsNext5.rightMargin = columnMargin;

    }

    private void goToChangePass(){
        // Opens ChangePass with the dictionary under the pass_dcs key; its result comes back to
        // onActivityResult under ToChangPass.
        Intent cpw = new Intent(activity,ChangePass.class);
        cpw.putExtra(ress.getString(R.string.pass_dcs),dics);
        startActivityForResult(cpw,ToChangPass);
        overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
    }

    private void goToGvFeedBack(){
        Toast.makeText(activity,"This feature is not available yet",Toast.LENGTH_SHORT).show();
    }

    private void goToAboutS(){
        // Opens AboutS the same way; onActivityResult does not act on its result, so returning
        // from it leaves this screen open.
        Intent abs = new Intent (activity, AboutS.class);
        abs.putExtra(ress.getString(R.string.pass_dcs),dics);
        startActivityForResult(abs,ToAboutS);
        overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
    }

    private void back(){
        // RESULT_CANCELED tells the caller nothing changed; overridePendingTransition after finish
        // gives a fade-out with no enter animation.
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(0,R.anim.fade_out);
    }

    private void logout(){
        // Closes with HomeS.LOGOUT and does no sign-out work here; acting on it is left to the
        // caller's result handler.
        setResult(HomeS.LOGOUT);
        finish();
        overridePendingTransition(0,R.anim.fade_out);
    }

}
