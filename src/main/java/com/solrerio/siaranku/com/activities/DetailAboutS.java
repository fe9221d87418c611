/*
 * Shows one of three bundled HTML pages in a WebView, chosen by the opt string extra, under a
 * toolbar whose title matches the page. onCreate reads the extras, binds the views, sets fonts and
 * enables JavaScript. It then calls setViewSize, which scales the toolbar and scroll margins to
 * the screen width and only then calls initDetail to pick and load the page. The toolbar button
 * and the system back key both go through back(), which closes the screen with RESULT_CANCELED and
 * a fade-out.
 */
package com.solrerio.siaranku.com.activities;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solrerio.siaranku.com.R;
import com.solrerio.siaranku.com.models.ClassDictionary;
import com.solrerio.siaranku.com.models.FontBank;
import com.solrerio.siaranku.com.models.SizeScreen;

/**************************************************************
 *                   General Information                      *
 **************************************************************
 * This class is used to read company information, privacy    *
 * policy and user agreement.                                 *
 **************************************************************
 */
public class DetailAboutS extends AppCompatActivity implements View.OnClickListener {

    //define global variable
    Point p;
    /**
     * Page key used by initDetail: only "company", "privacy" and "usrAgreement" load a page, and
     * any other value leaves the title and WebView untouched. It is read only when the intent
     * carries extras.
     */
    String opt;

    //activity 
    Activity activity;
    Context context;
    Resources ress;
    
    //model
    ClassDictionary dics;
    
    //layout
    RelativeLayout lyoutToolbar;
    ScrollView scroll;
    ImageButton btnBack;
    TextView titleToolbar;
    WebView detailAbout;
    TextView tvDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //setup content view
        setContentView(R.layout.activity_detail_about_s);

        //init variable
        activity = this;
        context = activity.getApplicationContext();
        ress = context.getResources();

        //get intent
        if(getIntent().getExtras()!=null){
            // The extra keys come from string resources, so the sending screen must use the same
            // pass_dcs and pass_opt resources.
            dics = (ClassDictionary) getIntent().getSerializableExtra(ress.getString(R.string.pass_dcs));
            opt = getIntent().getStringExtra(ress.getString(R.string.pass_opt));
        }

        //find layout by id
        lyoutToolbar = (RelativeLayout) findViewById(R.id.detailAboutS_toolbar);
        titleToolbar = (TextView) findViewById(R.id.detailAboutS_tv_header);
        btnBack = (ImageButton) findViewById(R.id.detailAboutS_btn_bck);
        detailAbout = (WebView) findViewById(R.id.detailAboutS_webview);
        scroll = (ScrollView) findViewById(R.id.detailAboutS_scroll);
        tvDetail = (TextView) findViewById(R.id.detailAboutS_tv_detail);

        //set listener
        btnBack.setOnClickListener(this);

        //set custom font
        titleToolbar.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_b)));
        tvDetail.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        // JavaScript is enabled before initDetail loads any page, so scripts in the asset pages
        // can run on the first load.
        detailAbout.getSettings().setJavaScriptEnabled(true);

        //set text from dictionary
        setTextFromDics();

        //set view size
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
        back();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.detailAboutS_btn_bck:
                back();
                break;
        }
    }

    /**
     * Method to set text from dictionary
     */
    private void setTextFromDics(){

    }

    /**
     * Method to set view size from screen size
     */
    private void setViewSize(){
        //get screen size
        p = SizeScreen.get(context);
        //declare variable
        int rowMargin = 3*p.x/100;
        // All sizes are integer percentages of screen width, truncated. For example, a width of
        // 1080 gives rowMargin 32, columnMargin 21 and a toolbar height of 129.
        int columnMargin = 2*p.x/100;
        int btnHeight = 8*p.x/100;
        //get layout params
        LinearLayout.LayoutParams paramsToolbar = (LinearLayout.LayoutParams) lyoutToolbar.getLayoutParams();
        // The params are changed in place without setLayoutParams; this works because the code
        // runs inside onCreate, before the first layout pass.
        paramsToolbar.height = 12*p.x/100;
        LinearLayout.LayoutParams paramsScroll = (LinearLayout.LayoutParams) scroll.getLayoutParams();
        paramsScroll.topMargin = rowMargin;
        paramsScroll.leftMargin = columnMargin;
        paramsScroll.rightMargin = columnMargin;
        // This is the last step of onCreate, so the title text and page load happen after sizing.
        initDetail();
    }

    /**
     * Method to initial detail view to display information
     */
    private void initDetail(){
        // A string switch matches with equals, so the case must match exactly.
        switch (opt){
            case "company":
                titleToolbar.setText("About Our Company");
                detailAbout.loadUrl("file:///android_asset/siaranku_about.html");
                break;
            case "privacy":
                titleToolbar.setText("Privacy Policy");
                detailAbout.loadUrl("file:///android_asset/siaranku_policy.html");
                break;
            case "usrAgreement":
                titleToolbar.setText("User Agreement");
                detailAbout.loadUrl("file:///android_asset/siaranku_agreement.html");
                break;
        }
    }

    /**
     * Shared by the toolbar button and the system back key. The 0 means no enter animation for the
     * screen underneath, and fade_out is the exit animation for this screen.
     */
    private void back(){
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(0, R.anim.fade_out);
    }
}
