package com.solrerio.siaranku.com.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrerio.siaranku.com.R;
import com.solrerio.siaranku.com.models.ClassDictionary;
import com.solrerio.siaranku.com.models.FontBank;
import com.solrerio.siaranku.com.models.SizeScreen;

/**
 * Screen with three rows. Each row opens DetailAboutS with the same dictionary and a different
 * pass_opt string.
 */
public class AboutS extends AppCompatActivity implements View.OnClickListener{

    //global constants
    final int ToDetail = 12;

    //user define class
    Activity activity;
    Context context;
    Point p;
    Resources ress;
    ClassDictionary dics;

    //widget
    ImageButton btnBack;
    RelativeLayout lyoutToolbar;
    TextView titleToolbar;
    View border1, border2;
    LinearLayout body;
    LinearLayout aboutS;
    TextView tvaboutS;
    ImageView next1;
    LinearLayout privacyPolicy;
    TextView tvprivacyPolicy;
    ImageView next2;
    LinearLayout userAgreement;
    TextView tvuserAgreement;
    ImageView next3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_s);

        activity = this;
        context = activity.getApplicationContext();
        ress = context.getResources();

        if(getIntent().getExtras() != null){
            // dics stays null when no extras arrive, and null is then forwarded unchanged to the
            // detail screens.
            dics = (ClassDictionary) getIntent().getSerializableExtra(ress.getString(R.string.pass_dcs));
        }

        btnBack = (ImageButton) findViewById(R.id.aboutS_btn_bck);
        lyoutToolbar = (RelativeLayout) findViewById(R.id.aboutS_toolbar);
        titleToolbar = (TextView) findViewById(R.id.aboutS_tv_header);
        btnBack.setOnClickListener(this);
        border1 = findViewById(R.id.aboutS_border_1);
        border2 = findViewById(R.id.aboutS_border_2);
        body = (LinearLayout) findViewById(R.id.abousS_lyoutBody);
        aboutS = (LinearLayout) findViewById(R.id.aboutS_lyout_abOurCompany);
        tvaboutS = (TextView) findViewById(R.id.aboutS_tv_abOurCompany);
        next1 = (ImageView) findViewById(R.id.aboutS_next1);
        aboutS.setOnClickListener(this);
        privacyPolicy = (LinearLayout) findViewById(R.id.aboutS_lyout_privacyPol);
        tvprivacyPolicy = (TextView) findViewById(R.id.aboutS_tv_privacyPol);
        next2 = (ImageView) findViewById(R.id.aboutS_next2);
        privacyPolicy.setOnClickListener(this);
        userAgreement = (LinearLayout) findViewById(R.id.aboutS_lyout_usAgreement);
        tvuserAgreement = (TextView) findViewById(R.id.aboutS_tv_usAgreement);
        next3 = (ImageView) findViewById(R.id.aboutS_next3);
        userAgreement.setOnClickListener(this);

        titleToolbar.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_b)));
        tvaboutS.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        tvprivacyPolicy.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        tvuserAgreement.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));

        setTextFromDics();

        setViewSize();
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
    public void onBackPressed() {
        // The system back key goes through back() so that its result code and exit animation match
        // the toolbar button.
        back();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.aboutS_btn_bck:
                back();
                break;
            case R.id.aboutS_lyout_abOurCompany:
                goToABoutCompany();
                break;
            case R.id.aboutS_lyout_privacyPol:
                goToPrivacyPol();
                break;
            case R.id.aboutS_lyout_usAgreement:
                goToUsrAgreement();
                break;
            default:
                break;
        }
    }

    private void setTextFromDics(){
    }

    /**
     * All sizes are fractions of the screen width p.x. Multiplying before dividing keeps integer
     * precision. For example, at 1080 px: row 21, column 54, border 86, toolbar 129.
     */
    private void setViewSize(){
        p = SizeScreen.get(context);

        int rowMargin = 2 * p.x / 100;
        int columnMargin = 5 * p.x / 100;
        int borderMargin = 8 * p.x / 100;

        // Each cast assumes the parent container type set in the layout XML. Changing a parent
        // type there throws ClassCastException here.
        LinearLayout.LayoutParams paramsToolbar = (LinearLayout.LayoutParams) lyoutToolbar.getLayoutParams();
        paramsToolbar.height = 12 * p.x / 100;
        LinearLayout.LayoutParams paramsBorder1 = (LinearLayout.LayoutParams) border1.getLayoutParams();
        // Params are edited in place without requestLayout. This relies on running in onCreate,
        // before the first layout pass.
        paramsBorder1.leftMargin = borderMargin;
        paramsBorder1.rightMargin = borderMargin;
        LinearLayout.LayoutParams paramsBorder2 = (LinearLayout.LayoutParams) border2.getLayoutParams();
        paramsBorder2.leftMargin = borderMargin;
        paramsBorder2.rightMargin = borderMargin;
        LinearLayout.LayoutParams paramsBody = (LinearLayout.LayoutParams) body.getLayoutParams();
        paramsBody.topMargin = rowMargin;
        RelativeLayout.LayoutParams paramsTvAboutS = (RelativeLayout.LayoutParams) tvaboutS.getLayoutParams();
        paramsTvAboutS.leftMargin = columnMargin;
        LinearLayout.LayoutParams paramsNext1 = (LinearLayout.LayoutParams) next1.getLayoutParams();
        paramsNext1.rightMargin = columnMargin;
        RelativeLayout.LayoutParams paramsTvPrivacy = (RelativeLayout.LayoutParams) tvprivacyPolicy.getLayoutParams();
        paramsTvPrivacy.leftMargin = columnMargin;
        LinearLayout.LayoutParams paramsNext2 = (LinearLayout.LayoutParams) next2.getLayoutParams();
        paramsNext2.rightMargin = columnMargin;
        RelativeLayout.LayoutParams paramsTvUsrAgreement = (RelativeLayout.LayoutParams) tvuserAgreement.getLayoutParams();
        paramsTvUsrAgreement.leftMargin = columnMargin;
        LinearLayout.LayoutParams paramsNext3 = (LinearLayout.LayoutParams) next3.getLayoutParams();
        paramsNext3.rightMargin = columnMargin;
    }

    private void goToABoutCompany(){
        Intent detail = new Intent(activity, DetailAboutS.class);
        detail.putExtra(ress.getString(R.string.pass_dcs), dics);
        // The detail screen receives this exact string under pass_opt to choose which content to
        // show.
        detail.putExtra(ress.getString(R.string.pass_opt), "company");
        startActivityForResult(detail, ToDetail);
        // Called right after starting the activity so the fade replaces the default transition.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void goToPrivacyPol(){
        Intent detail = new Intent(activity, DetailAboutS.class);
        detail.putExtra(ress.getString(R.string.pass_dcs), dics);
        detail.putExtra(ress.getString(R.string.pass_opt), "privacy");
        startActivityForResult(detail, ToDetail);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void goToUsrAgreement(){
        Intent detail = new Intent(activity, DetailAboutS.class);
        detail.putExtra(ress.getString(R.string.pass_dcs), dics);
        detail.putExtra(ress.getString(R.string.pass_opt), "usrAgreement");
        startActivityForResult(detail, ToDetail);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void back(){
        setResult(RESULT_CANCELED);
        finish();
        // 0 gives the screen underneath no enter animation; only this screen fades out.
        overridePendingTransition(0, R.anim.fade_out);
    }
}
