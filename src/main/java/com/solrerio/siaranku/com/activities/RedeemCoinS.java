/*
 * Shows a redeem screen that loads coin and cash redeem options from the server, shows the current
 * balance, and lets the user turn one chosen option into a coin transfer or a cash payout.
 * onCreate binds every view, then sizes them from the screen, starts the loader image and posts
 * the list request; each later request goes through the same HttpPole post with a hand-built JSON
 * body. Picking a row in either expandable list highlights it, stores its value in the shared
 * field gold and opens that list's confirmation overlay. The coin overlay expects a recipient ID
 * check before redeeming; the cash overlay collects bank details. Every reply is judged the same
 * way: result 1 is success, otherwise a message is shown and error code -1 or -2 ends the screen.
 */
package com.solrerio.siaranku.com.activities;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.ion.Ion;
import com.solrerio.siaranku.com.R;
import com.solrerio.siaranku.com.adapters.RdmAdapter;
import com.solrerio.siaranku.com.caches.SiarankuConfiguration;
import com.solrerio.siaranku.com.caches.SiarankuUser;
import com.solrerio.siaranku.com.interfaces.HttpPoleHandler;
import com.solrerio.siaranku.com.models.ClassDictionary;
import com.solrerio.siaranku.com.models.ClassRedeem;
import com.solrerio.siaranku.com.models.FontBank;
import com.solrerio.siaranku.com.models.HttpPole;
import com.solrerio.siaranku.com.models.OpenAppRate;
import com.solrerio.siaranku.com.models.SizeScreen;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One listener object serves all clicks and both lists, so onClick and onItemClick branch on the
 * view id; a view with no matching case is clickable but does nothing.
 */
public class RedeemCoinS extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Log tag taken at runtime from the simple class name, so it follows a rename of the class.
     */
    final String TAG = this.getClass().getSimpleName();

    Activity activity;
    Context context;
    Resources ress;
    Point p;

    SiarankuConfiguration config;
    SiarankuUser userSession;
    ClassDictionary dics;
    ClassRedeem rdm;

    /**
     * Body of the latest request; each run method overwrites it before posting, so it only
     * describes the most recent call.
     */
    String params;
    /**
     * Value of the selected row, set by showConfRedeemCoin or showConfRedeemCash and reset to "0"
     * on deselect. Both flows share it, so whichever overlay was opened last decides what
     * runRedeemCoin or runRedeemCash sends.
     */
    String gold;

    ImageButton btnBack;

    RelativeLayout loader;
    ImageView ivLoader;

    RelativeLayout lyoutToolbar;
    TextView titleToolbar;

    RelativeLayout lyoutHead;
    TextView tvNGold;
    TextView tvAccBalance;

    LinearLayout redeemCn;
    TextView tvRedeemCn;
    ImageView icRedeemCn, down1;
    ListView LvRedeemCn;
    RdmAdapter adapterRedeemCn;

    LinearLayout redeemCh;
    TextView tvRedeemCh;
    ImageView icRedeemCh, down2;
    ListView LvRedeemCh;
    RdmAdapter adapterRedeemCh;

    RelativeLayout confRdmCnMain;
    TextView confRdmCnTxt1, confRdmCnTxt2,confRdmCnTxtUsNme;
    EditText confRdmCnEdId;
    Button confRdmCnBtnCheck, confRdmCnBtnCancel, confRdmCnBtnRedeem;
    LinearLayout confRdmCnRoot;
    LinearLayout confRdmCnLyoutUserName;

    RelativeLayout confRdmChMain;
    TextView confRdmChTxt1, confRdmChTxt2, confRdmChTxt3, confRdmChTxt4;
    Spinner confRdmChEdBankNme;
    EditText confRdmChEdBankBranch, confRdmChEdBankAccNumber, confRdmChEdBankAccName;
    Button confRdmChBtnRedeem, confRdmChBtnCancel;
    LinearLayout confRdmChRoot;

    /**
     * -1 means no coin row is selected; otherwise this index and prefRedeemCnView name the one
     * highlighted row, and the two are always set and cleared together.
     */
    int idxLastPostCn = -1;
    View prefRedeemCnView;

    /**
     * Same pairing as the coin fields: -1 with a null prefRedeemChView means no cash row is
     * selected.
     */
    int idxLastPostCh = -1;
    View prefRedeemChView;

    TextView redeemCTvNote;
    TextView tvRedeemChTvNote;

    /**
     * Created in onCreate, so it posts to the thread that built the activity; used only to delay
     * hiding the loader, 500 ms after success and 2500 ms after any error.
     */
    Handler handler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_coin_s);

        activity        = this;
        // The application context feeds resources, fonts and the two caches, while activity is
        // passed wherever an Activity is needed: toasts, Ion, the adapters, drawables and the
        // keyboard service.
        context         = activity.getApplicationContext();
        ress            = context.getResources();

        config          = new SiarankuConfiguration(context);
        userSession     = new SiarankuUser(context);
        rdm             = new ClassRedeem(context);
        handler         = new Handler();

        // dics is read only when the intent carries extras; without them it stays null.
        if(getIntent().getExtras()!=null){
            dics = (ClassDictionary) getIntent().getSerializableExtra(ress.getString(R.string.pass_dcs));
        }

        /** TOOLBAR **/
        btnBack         = (ImageButton) findViewById(R.id.redeemC_btn_bck);
        lyoutToolbar    = (RelativeLayout) findViewById(R.id.redeemC_toolbar);
        titleToolbar    = (TextView) findViewById(R.id.redeemC_tv_header);
        btnBack.setOnClickListener(this);

        /** LOADER **/
        loader          = (RelativeLayout) findViewById(R.id.loader_root);
        ivLoader        = (ImageView) findViewById(R.id.loader_img);
        // The loader overlay gets a listener but onClick has no case for it; being clickable, it
        // takes taps so the rows beneath cannot be pressed while a request runs.
        loader.setOnClickListener(this);

        lyoutHead       = (RelativeLayout) findViewById(R.id.redeemC_lyout_head);
        tvNGold         = (TextView) findViewById(R.id.redeemC_tv_nGold);
        tvAccBalance    = (TextView) findViewById(R.id.redeemC_tv_accBalance);

        /** COIN **/
        redeemCn        = (LinearLayout) findViewById(R.id.redeemC_Coin);
        redeemCTvNote   = (TextView) findViewById(R.id.redeemC_text_note);
        tvRedeemCn      = (TextView) findViewById(R.id.redeemC_tv_coin);
        icRedeemCn      = (ImageView) findViewById(R.id.redeemC_ic_coin);
        down1           = (ImageView) findViewById(R.id.redeemC_down1);
        LvRedeemCn      = (ListView) findViewById(R.id.redeemC_lv_coin);
        redeemCn.setOnClickListener(this);
        LvRedeemCn.setOnItemClickListener(this);

        /** CASH **/
        redeemCh        = (LinearLayout) findViewById(R.id.redeemC_Cash);
        tvRedeemCh      = (TextView) findViewById(R.id.redeemC_tv_cash);
        icRedeemCh      = (ImageView) findViewById(R.id.redeemC_ic_cash);
        down2           = (ImageView) findViewById(R.id.redeemC_down2);
        LvRedeemCh      = (ListView) findViewById(R.id.redeemC_lv_cash);
        redeemCh.setOnClickListener(this);
        LvRedeemCh.setOnItemClickListener(this);

        /** CONFIRMATION - COIN **/
        confRdmCnRoot           = (LinearLayout) findViewById(R.id.confRdmCn_root);
        confRdmCnLyoutUserName  = (LinearLayout) findViewById(R.id.confRdmCn_lyout_userName);
        tvRedeemChTvNote        = (TextView) findViewById(R.id.confRdmCh_text_note);
        confRdmCnMain           = (RelativeLayout) findViewById(R.id.confRdmCn_main);
        confRdmCnTxt1           = (TextView) findViewById(R.id.confRdmCn_tv1);
        confRdmCnTxt2           = (TextView) findViewById(R.id.confRdmCn_tv2);
        confRdmCnTxtUsNme       = (TextView) findViewById(R.id.confRdmCn_tv_userName);
        confRdmCnEdId           = (EditText) findViewById(R.id.confRdmCn_ed_userID);
        confRdmCnBtnCheck       = (Button) findViewById(R.id.confRdmCn_btnCheck);
        confRdmCnBtnCancel      = (Button) findViewById(R.id.confRdmCn_btnCancel);
        confRdmCnBtnRedeem      = (Button) findViewById(R.id.confRdmCn_btnRedeem);
        // As with the loader, the coin overlay root takes taps so they do not reach the lists
        // behind it; onClick ignores its id.
        confRdmCnRoot.setOnClickListener(this);
        confRdmCnBtnCheck.setOnClickListener(this);
        confRdmCnBtnCancel.setOnClickListener(this);
        confRdmCnBtnRedeem.setOnClickListener(this);

        /** CONFIRMATION - CASH **/
        confRdmChBtnRedeem      = (Button) findViewById(R.id.confRdmCh_btnRedeem);
        confRdmChBtnCancel      = (Button) findViewById(R.id.confRdmCh_btnCancel);
        confRdmChRoot           = (LinearLayout) findViewById(R.id.confRdmCh_root);
        confRdmChMain           = (RelativeLayout) findViewById(R.id.confRdmCh_main);
        confRdmChTxt1           = (TextView) findViewById(R.id.confRdmCh_tv1);
        confRdmChTxt2           = (TextView) findViewById(R.id.confRdmCh_tv2);
        confRdmChTxt3           = (TextView) findViewById(R.id.confRdmCh_tv3);
        confRdmChTxt4           = (TextView) findViewById(R.id.confRdmCh_tv4);
        confRdmChEdBankNme      = (Spinner) findViewById(R.id.confRdmCh_ed_bankNme);
        confRdmChEdBankBranch   = (EditText) findViewById(R.id.confRdmCh_ed_bankBranch);
        confRdmChEdBankAccNumber = (EditText) findViewById(R.id.confRdmCh_ed_bankAccNumber);
        confRdmChEdBankAccName  = (EditText) findViewById(R.id.confRdmCh_ed_bankAccName);
        confRdmChBtnRedeem.setOnClickListener(this);
        confRdmChBtnCancel.setOnClickListener(this);

        // FontBank.getRbt is called once per view with the bold or regular font name from
        // resources.
        titleToolbar.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_b)));
        tvNGold.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_b)));
        tvAccBalance.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_r)));
        tvRedeemCn.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_b)));
        tvRedeemCh.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_b)));

        confRdmCnTxt1.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_r)));
        confRdmCnTxt2.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_r)));
        confRdmCnEdId.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_r)));
        confRdmCnTxtUsNme.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_b)));

        confRdmChTxt1.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_r)));
        confRdmChTxt2.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_r)));
        confRdmChTxt3.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_r)));
        confRdmChTxt4.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_r)));
        confRdmChEdBankBranch.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_r)));
        confRdmChEdBankAccNumber.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_r)));
        confRdmChEdBankAccName.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_r)));

        // setViewSize must run before initList because it fills p, which the adapters receive when
        // the list reply arrives; initLoader comes first so the image is set before the loader is
        // shown.
        setTextFromDics();
        setViewSize();
        initLoader();
        initList();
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

    /**
     * Back closes the open coin overlay first, then the cash overlay, and only leaves the screen
     * when neither is visible; the row is deselected before its overlay hides.
     */
    @Override
    public void onBackPressed() {
        if(confRdmCnRoot.getVisibility() == View.VISIBLE){
            deselectRedeemCnItem();
            confRdmCnRoot.setVisibility(View.GONE);
        } else
        if(confRdmChRoot.getVisibility() == View.VISIBLE){
            deselectRedeemChItem();
            confRdmChRoot.setVisibility(View.GONE);
        } else {
            back();
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.redeemC_btn_bck :
                back();
                break;
            case R.id.redeemC_Coin :
                // A header tap toggles its list by testing for GONE; opening one list closes the
                // other, so at most one list is open.
                if(LvRedeemCn.getVisibility() == View.GONE){
                    openRedeemCoin();
                } else {
                    closeRedeemCoin();
                }

                break;
            case R.id.redeemC_Cash :
                if(LvRedeemCh.getVisibility() == View.GONE){
                    openRedeemCash();
                } else {
                    closeRedeemCash();
                }
                break;
            case R.id.confRdmCh_btnRedeem :
                runRedeemCash();
                break;
            case R.id.confRdmCh_btnCancel :
                deselectRedeemChItem();
                confRdmChRoot.setVisibility(View.GONE);
                break;
            case R.id.confRdmCn_btnCheck :
                // The keyboard is hidden before the check so it does not cover the loader or the
                // name row that the reply reveals.
                hideSoftKeyboard(activity);
                runCheckUsID();
                break;
            // The Redeem button sends whatever ID is in the field at that moment.
            case R.id.confRdmCn_btnRedeem :
                runRedeemCoin();
                break;
            case R.id.confRdmCn_btnCancel :
                deselectRedeemCnItem();
                confRdmCnRoot.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each list keeps at most one highlighted row. With none selected, the tapped row is
        // highlighted and its overlay opened; tapping the same row again clears the highlight and
        // gold but leaves the overlay as it is; tapping another row moves the highlight and
        // reopens the overlay with the new value.
        switch(parent.getId()){
            case R.id.redeemC_lv_coin:
                if(idxLastPostCn == -1){
                    view.setBackgroundResource(R.color.bg_redeem_item);
                    prefRedeemCnView = view;
                    // position indexes the same list that was given to the coin adapter, so row
                    // and data line up as long as rdm is not parsed again.
                    showConfRedeemCoin(rdm.getListRedeemCoin().get(position).getGold());
                    idxLastPostCn = position;
                } else if(idxLastPostCn == position){
                    deselectRedeemCnItem();
                } else {
                    prefRedeemCnView.setBackgroundResource(R.color.transparent);
                    view.setBackgroundResource(R.color.bg_redeem_item);
                    prefRedeemCnView = view;
                    showConfRedeemCoin(rdm.getListRedeemCoin().get(position).getGold());
                    idxLastPostCn = position;
                }
                break;
            case R.id.redeemC_lv_cash:
                if(idxLastPostCh == -1){
                    view.setBackgroundResource(R.color.bg_redeem_item);
                    prefRedeemChView = view;
                    showConfRedeemCash(rdm.getListRedeemCash().get(position).getGold());
                    idxLastPostCh = position;
                } else if(idxLastPostCh == position){
                    deselectRedeemChItem();
                } else {
                    prefRedeemChView.setBackgroundResource(R.color.transparent);
                    view.setBackgroundResource(R.color.bg_redeem_item);
                    prefRedeemChView = view;
                    showConfRedeemCash(rdm.getListRedeemCash().get(position).getGold());
                    idxLastPostCh = position;
                }
                break;
        }
    }

    private void setTextFromDics() {
    }

    private void setViewSize(){
        p = SizeScreen.get(context);
        // All sizes are percentages of the screen size from SizeScreen.get, computed in integers
        // with the multiply first. For a 1080 x 1920 screen: rowMargin 1080*2/100 = 21,
        // columnMargin 43, edHeight 1920*6/100 = 115, btnHeight 134.
        int rowMargin       = p.x * 2/100;
        int columnMargin    = p.x * 4/100;
        int edHeight        = p.y * 6/100;
        int btnHeight       = p.y * 7/100;

        // Each cast names the parent layout type of that view; moving a view to a different parent
        // in the layout file makes its cast throw ClassCastException.
        LinearLayout.LayoutParams       paramsToolbar   = (LinearLayout.LayoutParams) lyoutToolbar.getLayoutParams();
        // Toolbar height is 12% of the screen width, so 129 px on a 1080 px wide screen; the
        // overlay heights below reuse this formula.
        paramsToolbar.height    = p.x * 12 /100;
        RelativeLayout.LayoutParams     paramsIvLoader  = (RelativeLayout.LayoutParams) ivLoader.getLayoutParams();
        paramsIvLoader.width    = p.x * 40/ 100 ;
        paramsIvLoader.height   = p.x * 40/ 100 ;

        /** HEAD **/
        LinearLayout.LayoutParams       paramsHead      = (LinearLayout.LayoutParams) lyoutHead.getLayoutParams();
        // Head height is 20% of the screen height: 384 px on a 1920 px tall screen.
        paramsHead.height       = p.y * 20/ 100;

        /** COIN **/
        LinearLayout.LayoutParams       paramsRedeemCn  = (LinearLayout.LayoutParams) redeemCn.getLayoutParams();
        paramsRedeemCn.height   = p.y * 8/100;
        paramsRedeemCn.topMargin = rowMargin;
        LinearLayout.LayoutParams       paramsDown1     = (LinearLayout.LayoutParams) down1.getLayoutParams();
        paramsDown1.rightMargin = columnMargin;


        /** CASH **/
        LinearLayout.LayoutParams       paramsRedeemCh  = (LinearLayout.LayoutParams) redeemCh.getLayoutParams();
        paramsRedeemCh.height   = p.y * 8/100;
        paramsRedeemCh.topMargin = rowMargin;
        LinearLayout.LayoutParams       paramsDown2     = (LinearLayout.LayoutParams) down2.getLayoutParams();
        paramsDown2.rightMargin = columnMargin;

        /** CONFIRMATION REDEEM COIN **/
        ViewGroup.LayoutParams          paramsConfRdmRoot   = confRdmCnRoot.getLayoutParams();
        // With 1080 x 1920 this gives 1920 - 129 = 1791 px, which fills the screen below the
        // toolbar.
        paramsConfRdmRoot.height    = p.y - (p.x * 12/100); // screen height minus toolbar
        LinearLayout.LayoutParams       paramsConfRdmCnMain = (LinearLayout.LayoutParams) confRdmCnMain.getLayoutParams();
        // The dialog box sits 18% down and spans 75% of the width: 345 px and 810 px on a 1080 x
        // 1920 screen.
        paramsConfRdmCnMain.topMargin = p.y*18/100;
        paramsConfRdmCnMain.width = p.x*75 /100;
        confRdmCnMain.setPadding(rowMargin,rowMargin,rowMargin,rowMargin);

        RelativeLayout.LayoutParams     paramsConfRdmCnUserName = (RelativeLayout.LayoutParams) confRdmCnLyoutUserName.getLayoutParams();
        paramsConfRdmCnUserName.topMargin = rowMargin;
        LinearLayout.LayoutParams       paramsConfRdmCnBtnRedeem = (LinearLayout.LayoutParams) confRdmCnBtnRedeem.getLayoutParams();
        paramsConfRdmCnBtnRedeem.height = btnHeight;
        paramsConfRdmCnBtnRedeem.topMargin = columnMargin;
        LinearLayout.LayoutParams       paramsConfRdmCnBtnCancel = (LinearLayout.LayoutParams) confRdmCnBtnCancel.getLayoutParams();
        paramsConfRdmCnBtnCancel.height = btnHeight;
        paramsConfRdmCnBtnCancel.topMargin = rowMargin;
        RelativeLayout.LayoutParams     paramsConfRdmCnEdId = (RelativeLayout.LayoutParams) confRdmCnEdId.getLayoutParams();
        paramsConfRdmCnEdId.height = edHeight;
        LinearLayout.LayoutParams       paramsConfRdmCnTxtUsNme = (LinearLayout.LayoutParams) confRdmCnTxtUsNme.getLayoutParams();
        paramsConfRdmCnTxtUsNme.height = edHeight;


        /** CONFIRMATION REDEEM CASH **/
        ViewGroup.LayoutParams          paramsConfRdmChRoot   = confRdmChRoot.getLayoutParams();
        // Same height rule as the coin overlay, so both overlays cover the same area.
        paramsConfRdmChRoot.height      = p.y - (p.x * 12/100); // screen height minus toolbar
        LinearLayout.LayoutParams       paramsConfRdmChMain = (LinearLayout.LayoutParams) confRdmChMain.getLayoutParams();
        paramsConfRdmChMain.topMargin = p.y*18/100;
        paramsConfRdmChMain.width = p.x*75 /100;
        confRdmChMain.setPadding(rowMargin,rowMargin,rowMargin,rowMargin);

        RelativeLayout.LayoutParams     paramsConfRdmChEdBankNme = (RelativeLayout.LayoutParams) confRdmChEdBankNme.getLayoutParams();
        paramsConfRdmChEdBankNme.height = edHeight;
        LinearLayout.LayoutParams       paramsConfRdmChBtnRedeem = (LinearLayout.LayoutParams) confRdmChBtnRedeem.getLayoutParams();
        paramsConfRdmChBtnRedeem.height = btnHeight;
        paramsConfRdmChBtnRedeem.topMargin = columnMargin;
        LinearLayout.LayoutParams       paramsConfRdmChBtnCancel = (LinearLayout.LayoutParams) confRdmChBtnCancel.getLayoutParams();
        paramsConfRdmChBtnCancel.height = btnHeight;
        paramsConfRdmChBtnCancel.topMargin = rowMargin;

        LinearLayout.LayoutParams       paramsConfRdmChEdBankBranch = (LinearLayout.LayoutParams) confRdmChEdBankBranch.getLayoutParams();
        paramsConfRdmChEdBankBranch.height = edHeight;
        LinearLayout.LayoutParams       paramsConfRdmChEdBankAccNumber = (LinearLayout.LayoutParams) confRdmChEdBankAccNumber.getLayoutParams();
        paramsConfRdmChEdBankAccNumber.height = edHeight;
        LinearLayout.LayoutParams       paramsConfRdmChEdBankAccName = (LinearLayout.LayoutParams) confRdmChEdBankAccName.getLayoutParams();
        paramsConfRdmChEdBankAccName.height = edHeight;
    }

    private void initLoader(){
        // Ion loads the animated image from the app's assets into the loader view once; later
        // requests just toggle the loader's visibility.
        Ion.with(activity).load("file:///android_asset/loader.gif").intoImageView(ivLoader);
    }

    private void initList(){
        loader.setVisibility(View.VISIBLE);
        // The body is built by string concatenation; every value here comes from resources, config
        // or userSession, and nothing typed by the user goes in.
        params  =   "{" +
                    "\"mode\":\""   + ress.getString(R.string.mode_a50) + "\"," +
                    "\"sid\":\""    + config.getSd() + "\"," +
                    "\"token\":\""  + userSession.getUsTN() + "\"," +
                    "\"lang\":\""   + config.getLang() + "\"," +
                    "\"uid\":\""    + userSession.getUsID() + "\"" +
                    "}";

        Log.d(TAG, "initList: sending request");
        // The URL is the R.string.bau resource; the reply arrives in onPoleSuccess as raw text, or
        // in onPoleFailed with an error string.
        HttpPole.post(context,ress.getString(R.string.bau),params).responseHandler(new HttpPoleHandler() {
            @Override
            public void onPoleSuccess(final String result) {
                Log.d(TAG, "onPoleSuccess: get list product : "+result);

                try {
                    final JSONObject obj = new JSONObject(result);
                    // optInt yields 0 when the key is missing or not a number, so a reply without
                    // the result key is treated as a failure.
                    if(obj.optInt(ress.getString(R.string.arp_ress)) == 1){
                        // rdm.parse must run before the adapters are built, since they take the
                        // lists that parse fills.
                        rdm.parse(obj);
                        tvNGold.setText(obj.optString(ress.getString(R.string.redeem_gld)));

                        // The adapters receive the screen size p from setViewSize, plus a short
                        // tag for each list.
                        adapterRedeemCn    = new RdmAdapter(activity,rdm.getListRedeemCoin(),p,"cn");
                        adapterRedeemCh    = new RdmAdapter(activity,rdm.getListRedeemCash(),p,"ch");

                        LvRedeemCn.setAdapter(adapterRedeemCn);
                        LvRedeemCh.setAdapter(adapterRedeemCh);

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loader.setVisibility(View.GONE);
                            }
                        },500);

                    } else {
                        // Failure path shared by every request in this class: after 2500 ms the
                        // loader hides and the reply's message is toasted. Error code -1 returns
                        // HomeS.RELOG to the caller and finishes with a fade; -2 opens OpenAppRate
                        // and finishes; any other code leaves the screen open.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loader.setVisibility(View.GONE);
                                Toast.makeText(activity, obj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT).show();
                                if(obj.optInt(ress.getString(R.string.arp_ec)) == -1){
                                    setResult(HomeS.RELOG);
                                    activity.finish();
                                    overridePendingTransition(0,R.anim.fade_out);
                                } else
                                if(obj.optInt(ress.getString(R.string.arp_ec)) == -2){
                                    OpenAppRate.open(activity);
                                    finish();
                                }
                            }
                        },2500);
                    }

                } catch (JSONException e) {
                    // A reply that is not valid JSON only hides the loader, at once and with no
                    // message to the user.
                    e.printStackTrace();
                    loader.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPoleFailed(final String error) {
                // A transport failure shows the error text after the same 2500 ms delay used for
                // server-side errors.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loader.setVisibility(View.GONE);
                        Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                    }
                },2500);
            }
        });
    }

    /**
     * Sends the typed recipient ID for lookup; JSONObject.quote escapes the text and adds its own
     * quotes, so typing a"b yields "a\"b" and the body stays valid JSON.
     */
    private void runCheckUsID(){
        loader.setVisibility(View.VISIBLE);
        params  =   "{" +
                    "\"mode\":\""   + ress.getString(R.string.mode_a16) + "\"," +
                    "\"sid\":\""    + config.getSd() + "\"," +
                    "\"uid\":\""    + userSession.getUsID() + "\"," +
                    "\"token\":\""  + userSession.getUsTN() + "\"," +
                    "\"fuid\":"     + JSONObject.quote(confRdmCnEdId.getText().toString()) + "," +
                    "\"lang\":\""   + config.getLang() + "\"}" ;

        Log.d(TAG, "runCheckUsID: sending request");
        HttpPole.post(context,ress.getString(R.string.bau),params).responseHandler(new HttpPoleHandler() {
            @Override
            public void onPoleSuccess(final String result) {
                Log.d(TAG, "onPoleSuccess: runCheckUsID : "+result);
                try {
                    final JSONObject obj = new JSONObject(result);
                    if(obj.optInt(ress.getString(R.string.arp_ress)) == 1){
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loader.setVisibility(View.GONE);
                                // On success the name from the reply is shown, and disableControl
                                // locks the ID field and Check button so the checked ID cannot be
                                // edited before redeeming.
                                confRdmCnTxtUsNme.setText(obj.optString(ress.getString(R.string.lg_nme)));
                                confRdmCnLyoutUserName.setVisibility(View.VISIBLE);
                                disableControl();
                            }
                        },500);
                    } else {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loader.setVisibility(View.GONE);
                                Toast.makeText(activity, obj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT).show();
                                if(obj.optInt(ress.getString(R.string.arp_ec)) == -1){
                                    setResult(HomeS.RELOG);
                                    activity.finish();
                                    overridePendingTransition(0,R.anim.fade_out);
                                } else
                                if(obj.optInt(ress.getString(R.string.arp_ec)) == -2){
                                    OpenAppRate.open(activity);
                                    finish();
                                }
                            }
                        },2500);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loader.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPoleFailed(final String error) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loader.setVisibility(View.GONE);
                        Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                    }
                },2500);
            }
        });
    }

    /**
     * Sends the selected gold value and the recipient ID read again from the field; unlike the
     * other requests, this body has no lang entry.
     */
    private void runRedeemCoin(){
        loader.setVisibility(View.VISIBLE);
        params  =   "{" +
                    "\"mode\":\""   + ress.getString(R.string.mode_a51) + "\"," +
                    "\"sid\":\""    + config.getSd() + "\"," +
                    "\"token\":\""  + userSession.getUsTN() + "\"," +
                    "\"uid\":\""    + userSession.getUsID() + "\"," +
                    "\"gold\":\""   + gold + "\"," +
                    "\"fuid\":"     + JSONObject.quote(confRdmCnEdId.getText().toString()) + "}" ;

        Log.d(TAG, "runRedeemCoin: sending request");
        HttpPole.post(context,ress.getString(R.string.bau),params).responseHandler(new HttpPoleHandler() {
            @Override
            public void onPoleSuccess(final String result) {
                Log.d(TAG, "onPoleSuccess: runRedeemCoin : "+result);
                try {
                    final JSONObject obj = new JSONObject(result);
                    if(obj.optInt(ress.getString(R.string.arp_ress)) == 1){
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loader.setVisibility(View.GONE);
                                Toast.makeText(activity, obj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT).show();
                                // The new balance from the reply updates both the header and the
                                // cached user session.
                                tvNGold.setText(obj.optString(ress.getString(R.string.redeem_gld)));
                                userSession.setUsGD(obj.optString(ress.getString(R.string.redeem_gld)));
                                // Only when the recipient ID exactly equals the user's own uid,
                                // with String.equals and no trimming, does the session also take
                                // the lg_cn value from the reply.
                                if(confRdmCnEdId.getText().toString().equals(userSession.getUsID())){
                                    userSession.setUsCN(obj.optString(ress.getString(R.string.lg_cn)));
                                }

                                // Back while the request ran has already cleared the selection.
                                if(prefRedeemCnView!=null){
                                    deselectRedeemCnItem();
                                }
                                // The overlay is hidden even when the guard above skipped the
                                // deselect.
                                confRdmCnRoot.setVisibility(View.GONE);
                            }
                        },500);

                    } else {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loader.setVisibility(View.GONE);
                                Toast.makeText(activity, obj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT).show();
                                if(obj.optInt(ress.getString(R.string.arp_ec)) == -1){
                                    setResult(HomeS.RELOG);
                                    activity.finish();
                                    overridePendingTransition(0,R.anim.fade_out);
                                } else
                                if(obj.optInt(ress.getString(R.string.arp_ec)) == -2){
                                    OpenAppRate.open(activity);
                                    finish();
                                }
                            }
                        },2500);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    loader.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPoleFailed(final String error) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loader.setVisibility(View.GONE);
                        Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                    }
                },2500);
            }
        });
    }

    /**
     * The bank name is the spinner's selected item as text, inserted between literal quotes; the
     * three typed fields go through JSONObject.quote like the coin recipient ID.
     */
    private void runRedeemCash(){
        loader.setVisibility(View.VISIBLE);
        params  =   "{" +
                    "\"mode\":\""               + ress.getString(R.string.mode_a52) + "\"," +
                    "\"sid\":\""                + config.getSd() + "\"," +
                    "\"token\":\""              + userSession.getUsTN() + "\"," +
                    "\"uid\":\""                + userSession.getUsID() + "\"," +
                    "\"gold\":\""               + gold + "\"," +
                    "\"bank_name\":\""          + confRdmChEdBankNme.getSelectedItem().toString() + "\"," +
                    "\"bank_branch\":"          + JSONObject.quote(confRdmChEdBankBranch.getText().toString()) + "," +
                    "\"bank_user_acc_no\":"     + JSONObject.quote(confRdmChEdBankAccNumber.getText().toString()) + "," +
                    "\"bank_user_acc_name\":"   + JSONObject.quote(confRdmChEdBankAccName.getText().toString()) + "}";

        Log.d(TAG, "runRedeemCash: sending request");
        HttpPole.post(context,ress.getString(R.string.bau),params).responseHandler(new HttpPoleHandler() {
            @Override
            public void onPoleSuccess(final String result) {
                Log.d(TAG, "onPoleSuccess: runRedeemCash : "+result);
                try {
                    final JSONObject obj = new JSONObject(result);
                    if(obj.optInt(ress.getString(R.string.arp_ress)) == 1){
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loader.setVisibility(View.GONE);
                                Toast.makeText(activity, obj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT).show();
                                tvNGold.setText(obj.optString(ress.getString(R.string.redeem_gld)));
                                // A cash redeem refreshes only the balance; unlike the coin flow,
                                // no other session value changes.
                                userSession.setUsGD(obj.optString(ress.getString(R.string.redeem_gld)));

                                // Same guard as for the coin row.
                                if(prefRedeemChView!=null){
                                    deselectRedeemChItem();
                                }
                                confRdmChRoot.setVisibility(View.GONE);
                            }
                        },500);

                    } else {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loader.setVisibility(View.GONE);
                                Toast.makeText(activity, obj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT).show();
                                if(obj.optInt(ress.getString(R.string.arp_ec)) == -1){
                                    setResult(HomeS.RELOG);
                                    activity.finish();
                                    overridePendingTransition(0,R.anim.fade_out);
                                } else
                                if(obj.optInt(ress.getString(R.string.arp_ec)) == -2){
                                    OpenAppRate.open(activity);
                                    finish();
                                }
                            }
                        },2500);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    loader.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPoleFailed(final String error) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loader.setVisibility(View.GONE);
                        Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                    }
                },2500);
            }
        });
    }


    private void openRedeemCoin(){
        if(LvRedeemCh.getVisibility() == View.VISIBLE){
            // Closing the cash list also clears its selection, so a cash value in gold cannot
            // carry over into the coin flow.
            closeRedeemCash();
        }
        LvRedeemCn.setVisibility(View.VISIBLE);
        // The arrow icon flips to point up while the list is open and back down in
        // closeRedeemCoin.
        down1.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.img_ic_up));
    }

    private void openRedeemCash(){
        if(LvRedeemCn.getVisibility() == View.VISIBLE){
            // Mirror of openRedeemCoin: the coin list and its selection are cleared first.
            closeRedeemCoin();
        }
        LvRedeemCh.setVisibility(View.VISIBLE);
        down2.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.img_ic_up));
    }

    private void closeRedeemCoin(){
        LvRedeemCn.setVisibility(View.GONE);
        down1.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.img_ic_bottom));
        // Deselect only when a row is highlighted, because deselectRedeemCnItem dereferences the
        // view without a check.
        if(prefRedeemCnView!=null){
            deselectRedeemCnItem();
        }
    }

    private void closeRedeemCash(){
        LvRedeemCh.setVisibility(View.GONE);
        down2.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.img_ic_bottom));
        // Same null guard as in closeRedeemCoin, for the cash selection.
        if(prefRedeemChView !=null){
            deselectRedeemChItem();
        }
    }

    private void showConfRedeemCoin(String gold){
        // The field is cleared and unlocked and the name row hidden, so every new selection needs
        // a fresh ID check; a name shown for an earlier row does not remain.
        confRdmCnEdId.setText("");
        confRdmCnEdId.setEnabled(true);
        confRdmCnBtnCheck.setEnabled(true);
        confRdmCnLyoutUserName.setVisibility(View.GONE);
        confRdmCnRoot.setVisibility(View.VISIBLE);
        // gold is stored last; it replaces any value left by either flow.
        this.gold = gold;
    }

    private void showConfRedeemCash(String gold){
        // The bank form returns to the spinner's first entry with empty fields each time the
        // overlay opens; there is no check step in this flow.
        confRdmChEdBankNme.setSelection(0);
        confRdmChEdBankBranch.setText("");
        confRdmChEdBankAccNumber.setText("");
        confRdmChEdBankAccName.setText("");
        confRdmChRoot.setVisibility(View.VISIBLE);
        this.gold = gold;
    }

    /**
     * Precondition: a coin row must be selected, because prefRedeemCnView is dereferenced without
     * a check. Callers reach it only from the open confirmation or a guarded call (closeRedeemCoin,
     * the redeem reply).
     */
    private void deselectRedeemCnItem(){
        prefRedeemCnView.setBackgroundResource(R.color.transparent);
        idxLastPostCn = -1;
        prefRedeemCnView = null;
        // gold is shared, so clearing a coin row also zeroes any value picked in the cash flow.
        gold = "0";
    }

    /**
     * Precondition: a cash row must be selected, because prefRedeemChView is dereferenced without
     * a check. Callers reach it only from the open confirmation or a guarded call (closeRedeemCash,
     * the redeem reply).
     */
    private void deselectRedeemChItem(){
        prefRedeemChView.setBackgroundResource(R.color.transparent);
        idxLastPostCh = -1;
        prefRedeemChView = null;
        // As with the coin row, this clears the shared gold as well.
        gold = "0";
    }

    /**
     * Locks the recipient ID after a successful check; showConfRedeemCoin is the only place that
     * unlocks it again.
     */
    private void disableControl(){
        confRdmCnEdId.setEnabled(false);
        confRdmCnBtnCheck.setEnabled(false);
    }

    private void back(){
        // Returns RESULT_CANCELED to the caller; the transition uses no enter animation and fades
        // this screen out.
        setResult(Activity.RESULT_CANCELED);
        finish();
        overridePendingTransition(0,R.anim.fade_out);
    }

    private void hideSoftKeyboard(Activity activity) {
        // The keyboard is hidden through the window token of the focused view; with no focused
        // view there is nothing to hide, so the call is skipped.
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        if(activity.getCurrentFocus()!=null) {
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }
}
