/*
 * A feedback form with an email field and a message field, under a toolbar with a back button.
 * onCreate binds the views, sets fonts and calls setViewSize, which scales the toolbar height and
 * field margins to the screen width. Pressing send runs sendFeedback, which checks the email field
 * first and then the message field. It shows a toast for the first empty field, or a thank-you
 * toast when both are filled. The toolbar button and the system back key both close the screen
 * with RESULT_CANCELED and a fade-out.
 */
package com.solrerio.siaranku.com.activities;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrerio.siaranku.com.R;
import com.solrerio.siaranku.com.caches.SiarankuConfiguration;
import com.solrerio.siaranku.com.caches.SiarankuUser;
import com.solrerio.siaranku.com.models.ClassDictionary;
import com.solrerio.siaranku.com.models.FontBank;
import com.solrerio.siaranku.com.models.SizeScreen;

/**************************************************************
 *                      Feedback                              *
 **************************************************************
 * This class is used to let the user give feedback.          *
 **************************************************************
 */
public class GiveFeedback extends AppCompatActivity implements View.OnClickListener{

    //debug
    final String TAG = this.getClass().getSimpleName();
    String params = "";

    //define global variable
    Point p;

    //activity 
    Activity activity;
    Context context;
    Resources ress;

    SiarankuUser userSession;
    //model
    ClassDictionary dics;
    SiarankuConfiguration config;

    //layout
    RelativeLayout lyoutToolbar;
    ImageButton btnBack;
    TextView titleToolbar;
    TextView tvUrEmail;
    EditText edUrEmail;
    TextView tvFeedback;
    EditText edFeedback;
    Button btnSendFeedback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //setup content view
        setContentView(R.layout.activity_give_feedback);

        //init variable
        activity = this;
        context = activity.getApplicationContext();
        ress = context.getResources();
        config = new SiarankuConfiguration(context);
        userSession = new SiarankuUser(context);

        //get intent
        if(getIntent().getExtras()!=null){
            // Only the dictionary extra is read; this screen takes no page option.
            dics = (ClassDictionary) getIntent().getSerializableExtra(ress.getString(R.string.pass_dcs));
        }

        //find layout by id
        lyoutToolbar = (RelativeLayout)findViewById(R.id.gvFeedback_toolbar);
        titleToolbar = (TextView)findViewById(R.id.gvFeedback_tv_header);
        btnBack = (ImageButton)findViewById(R.id.gvFeedback_btn_bck);
        // This activity is the single click listener for both the back and send buttons, and
        // onClick routes the two by view id.
        btnBack.setOnClickListener(this);
        tvUrEmail = (TextView)findViewById(R.id.gvFeedback_tv_email);
        edUrEmail = (EditText)findViewById(R.id.gvFeedback_ed_email);
        tvFeedback = (TextView)findViewById(R.id.gvFeedback_tv_feedback);
        edFeedback = (EditText)findViewById(R.id.gvFeedback_ed_feedback);
        btnSendFeedback = (Button)findViewById(R.id.gvFeedback_btn_send);
        btnSendFeedback.setOnClickListener(this);

        //set custom font
        btnSendFeedback.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_b)));
        titleToolbar.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        tvUrEmail.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        edUrEmail.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        tvFeedback.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        edFeedback.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));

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
        // Clicks from any other view id fall through and do nothing.
        switch (v.getId()){
            case R.id.gvFeedback_btn_bck:
                back();
                break;
            case R.id.gvFeedback_btn_send:
                sendFeedback();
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
        int rowMargin = 1*p.x/100;
        // Integer percentages of screen width, truncated. For example, a width of 720 gives
        // rowMargin 7, columnMargin 28, btnMargin 21 and a toolbar height of 86.
        int columnMargin = 4*p.x/100;
        int btnMargin = 3*p.x/100;
        //get layout params
        LinearLayout.LayoutParams paramsToolbar = (LinearLayout.LayoutParams) lyoutToolbar.getLayoutParams();
        paramsToolbar.height = 12*p.x/100;
        // These casts require the labels and fields to sit inside a RelativeLayout, while the
        // toolbar and send button must sit inside a LinearLayout; a different parent throws
        // ClassCastException.
        RelativeLayout.LayoutParams paramsTvEmail = (RelativeLayout.LayoutParams) tvUrEmail.getLayoutParams();
        paramsTvEmail.bottomMargin = rowMargin;
        paramsTvEmail.leftMargin = columnMargin;
        RelativeLayout.LayoutParams paramsEdEmail = (RelativeLayout.LayoutParams) edUrEmail.getLayoutParams();
        paramsEdEmail.leftMargin = columnMargin;
        paramsEdEmail.rightMargin = columnMargin;
        RelativeLayout.LayoutParams paramsTvFeed = (RelativeLayout.LayoutParams) tvFeedback.getLayoutParams();
        paramsTvFeed.bottomMargin = rowMargin;
        paramsTvFeed.leftMargin = columnMargin;
        RelativeLayout.LayoutParams paramsEdFeed = (RelativeLayout.LayoutParams) edFeedback.getLayoutParams();
        // The feedback box's top margin uses the 4% column value, which is 28 at a width of 720.
        paramsEdFeed.topMargin = columnMargin;
        paramsEdFeed.leftMargin = columnMargin;
        paramsEdFeed.rightMargin = columnMargin;
        LinearLayout.LayoutParams paramsBtnSend = (LinearLayout.LayoutParams) btnSendFeedback.getLayoutParams();
        paramsBtnSend.topMargin = btnMargin;
        paramsBtnSend.leftMargin = columnMargin;
        paramsBtnSend.rightMargin = columnMargin;

    }

    /**
     * Method to check the feedback form and thank the user
     */
    private void sendFeedback(){
        // The email is only checked for being exactly empty: spaces count as filled, and the
        // format is not checked.
        if(edUrEmail.getText().toString().equals("")){
            Toast.makeText(activity, "Your email is empty.", Toast.LENGTH_SHORT).show();
        } else if(edFeedback.getText().toString().equals("")){
            Toast.makeText(activity, "Please give feedback before send.", Toast.LENGTH_SHORT).show();
        } else {
            // Reached only when both fields are non-empty. The entered text is not read further in
            // this method.
            Toast.makeText(activity, "Thank your for your feedback.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Method to back to activity
     */
    private void back(){
        // Shared by the toolbar button and the system back key. It reports RESULT_CANCELED, then
        // fades this screen out with no enter animation for the screen underneath.
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(0, R.anim.fade_out);
    }
}
