/*
 * Shows the signed-in user's pending friend requests and friend list, and lets the user accept or
 * reject a request, remove a friend, or send coins to a friend. Each action builds a JSON string
 * in the shared params field and posts it with HttpPole. The reply is read through a result code
 * and an error code. A successful request, accept, reject or delete calls initAct again so both
 * lists and their header counts are reloaded. The screen uses four overlays on top of the two
 * lists: the loader, a slide-up menu for the tapped friend, a yes/no dialog and a coin-transfer
 * panel. Back presses and replies show and hide these overlays.
 */
package com.solrerio.siaranku.com.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.koushikdutta.ion.Ion;
import com.solrerio.siaranku.com.R;
import com.solrerio.siaranku.com.adapters.FriendAdapter;
import com.solrerio.siaranku.com.caches.SiarankuConfiguration;
import com.solrerio.siaranku.com.caches.SiarankuUser;
import com.solrerio.siaranku.com.interfaces.HttpPoleHandler;
import com.solrerio.siaranku.com.models.ClassDictionary;
import com.solrerio.siaranku.com.models.ClassFriend;
import com.solrerio.siaranku.com.models.FontBank;
import com.solrerio.siaranku.com.models.HttpPole;
import com.solrerio.siaranku.com.models.OpenAppRate;
import com.solrerio.siaranku.com.models.SizeScreen;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks and list-item taps; onClick and onItemClick both switch on the view id,
 * so each listener registered in onCreate must match a case there to have any effect.
 */
public class FriendListS extends AppCompatActivity implements View.OnClickListener,ListView.OnItemClickListener{

    /**
     * Log tag taken from the runtime class's simple name, used by every Log.d call below.
     */
    final String TAG = getClass().getSimpleName();

    /**
     * Overlay roots and section headers; the loader, error dialog and transfer panel roots are
     * shown or hidden with setVisibility to act as modal layers over the lists.
     */
    RelativeLayout lyoutToolbar,errDialogRoot,loader,friendReq,friendList,
                   transCoinRoot;
    LinearLayout errDialogMain,confirmRoot,lyoutMenu,confirmTC,confirmDF,cancel,transCoinMain,
                 transCoinMid,transCoinFoot;
    ListView LvFriendR,LvFriendL;
    ImageButton btnBack;
    ImageView icDown1,icDown2,ivErrDialog,ivLoader,transCoinIvF;
    TextView   btnYes,btnNo,titleToolbar,tvFriendR,tvFriendL,tvMsgErrDialog,tvTC,tvDF,tvCancel,
               btnTrans,transCoinTvName;
    EditText edTransCoin;

    FrameLayout transCoinHead;

    /**
     * Created on the first reply that has a non-empty list, then reused through updateData on
     * later refreshes.
     */
    FriendAdapter adapterFriendR,adapterFriendL;

    ClassDictionary dics;
    /**
     * friend holds both parsed lists (pending requests and friends); friendS is the row last
     * tapped in the friend list and is the target of delete and coin transfer.
     */
    ClassFriend friend,friendS;

    SiarankuConfiguration config;
    SiarankuUser userSession;

    Handler handler;
    Context context;
    Activity activity;
    Resources ress;

    /**
     * Set by setViewSize and handed to each FriendAdapter, so setViewSize has to run before any
     * adapter is built.
     */
    Point p;

    /**
     * Request body shared by all network calls; each call overwrites it before posting.
     */
    String params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_list_s);
        activity = FriendListS.this;
        // Application context, used for resources, fonts, config and session storage; activity is
        // kept separately for Glide, Ion, toasts and finishing.
        context = activity.getApplicationContext();
        ress = context.getResources();
        config = new SiarankuConfiguration(context);
        userSession = new SiarankuUser(context);
        friend = new ClassFriend(context);
        handler = new Handler();

        // dics stays null when the screen is started without extras.
        if (getIntent().getExtras()!=null){
            dics = (ClassDictionary) getIntent().getSerializableExtra(ress.getString(R.string.pass_dcs));
        }

        lyoutToolbar = (RelativeLayout)findViewById(R.id.friendL_toolbar);
        titleToolbar = (TextView)findViewById(R.id.friendL_tv_header);
        btnBack = (ImageButton)findViewById(R.id.friendL_btn_bck);

        errDialogRoot=(RelativeLayout)findViewById(R.id.errDialog_root);
        errDialogMain=(LinearLayout)findViewById(R.id.errDialog_main);
        ivErrDialog = (ImageView)findViewById(R.id.errDialog_iv_logo);
        tvMsgErrDialog=(TextView) findViewById(R.id.errDialog_tv_msg);
        btnYes = (TextView)findViewById(R.id.errDialog_btn_yes);
        btnNo = (TextView)findViewById(R.id.errDialog_btn_no);

        // Giving the overlay roots a click listener makes them clickable, so they take taps that
        // would otherwise reach the lists beneath; onClick has no case for errDialog_root,
        // loader_root or transC_root, so such taps do nothing.
        errDialogRoot.setOnClickListener(this);
        btnYes.setOnClickListener(this);
        btnNo.setOnClickListener(this);

        loader = (RelativeLayout)findViewById(R.id.loader_root);
        ivLoader = (ImageView)findViewById(R.id.loader_img);

        loader.setOnClickListener(this);

        btnBack.setOnClickListener(this);

        friendReq = (RelativeLayout)findViewById(R.id.friendL_friendReq);
        tvFriendR = (TextView)findViewById(R.id.friendL_tv_friendReq);
        icDown1 = (ImageView)findViewById(R.id.friendL_down1);
        LvFriendR = (ListView)findViewById(R.id.friendL_lv_friendR);

        // The two section headers toggle their lists; onClick only does so when the list has at
        // least one entry.
        friendReq.setOnClickListener(this);

        friendList = (RelativeLayout)findViewById(R.id.friendL_friendList);
        tvFriendL = (TextView)findViewById(R.id.friendL_tv_friendList);
        icDown2 = (ImageView)findViewById(R.id.friendL_down2);
        LvFriendL = (ListView)findViewById(R.id.friendL_lv_friendL);

        friendList.setOnClickListener(this);

        // Only the friend list opens the action menu on an item tap; the request list gets no item
        // listener here.
        LvFriendL.setOnItemClickListener(this);

        confirmRoot = (LinearLayout)findViewById(R.id.confirmFL_root);
        lyoutMenu = (LinearLayout)findViewById(R.id.confirmFL_lyout_menu);
        confirmTC = (LinearLayout)findViewById(R.id.confirmFL_transCoin);
        confirmDF = (LinearLayout)findViewById(R.id.confirmFL_delFriend);
        cancel = (LinearLayout)findViewById(R.id.confirmFL_cancel);

        tvTC = (TextView)findViewById(R.id.confirmFL_tv_transCoin);
        tvDF = (TextView)findViewById(R.id.confirmFL_tv_delFriend);
        tvCancel = (TextView)findViewById(R.id.confirmFL_tv_cancel);

        // Tapping the dim menu background closes the menu the same way Cancel does.
        confirmRoot.setOnClickListener(this);
        confirmTC.setOnClickListener(this);
        confirmDF.setOnClickListener(this);
        cancel.setOnClickListener(this);

        transCoinRoot = (RelativeLayout)findViewById(R.id.transC_root);
        transCoinMain = (LinearLayout)findViewById(R.id.transC_mainLyout);
        transCoinMid = (LinearLayout)findViewById(R.id.transC_midLyout);
        transCoinFoot = (LinearLayout)findViewById(R.id.transC_footLyout);
        transCoinHead = (FrameLayout)findViewById(R.id.transC_headLyout);
        transCoinIvF = (ImageView)findViewById(R.id.transC_iv_friend);
        transCoinTvName = (TextView)findViewById(R.id.transC_tv_name);
        btnTrans = (TextView)findViewById(R.id.transC_btn_trans);
        edTransCoin = (EditText)findViewById(R.id.transC_ed_coin);

        transCoinRoot.setOnClickListener(this);
        btnTrans.setOnClickListener(this);

        // Bold font for the toolbar title and regular font for the rest, both looked up by name
        // through FontBank.
        titleToolbar.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_b)));
        tvFriendR.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_r)));
        tvFriendL.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_r)));
        tvTC.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_r)));
        tvDF.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_r)));
        tvCancel.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_r)));
        btnYes.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_r)));
        btnNo.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_r)));
        transCoinTvName.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_r)));

        // Order matters: the loader gif and view sizes are set up before initAct shows the loader
        // and starts the first fetch, and p must already be set when the reply builds adapters.
        initLoader();

        setTextFromDics();

        setViewSize();

        initAct();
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
        // Closes the topmost overlay first, in the order error dialog, transfer panel, then menu;
        // only when none is showing does the screen finish through back(), which returns the
        // request count.
        if(errDialogRoot.getVisibility()==View.VISIBLE){
            errDialogRoot.setVisibility(View.GONE);
        }
        else if(transCoinRoot.getVisibility()==View.VISIBLE){
            transCoinRoot.setVisibility(View.GONE);
        }
        else if(lyoutMenu.getVisibility()==View.VISIBLE){
            hideMenuFL();
        }
        else{
            back();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.friendL_btn_bck:
                back();
                break;

            case R.id.friendL_friendReq:
                // An empty request list keeps its header inert, so it cannot be expanded to
                // nothing.
                if(friend!=null && friend.getListFriendR().size()>0) {
                    if (LvFriendR.getVisibility() == View.VISIBLE) {
                        closeFriendR();
                    } else {
                        openFriendR();
                    }
                }
                break;

            case R.id.friendL_friendList:
                if(friend!=null&&friend.getListFriendL().size()>0) {
                    if (LvFriendL.getVisibility() == View.VISIBLE) {
                        closeFriendL();
                    } else {
                        openFriendL();
                    }
                }
                break;

            case R.id.confirmFL_root:
                hideMenuFL();
                break;

            case R.id.confirmFL_transCoin:
                initTransCoin();
                break;

            case R.id.confirmFL_delFriend:
                // friendS was set by onItemClick before the menu opened, so the confirmation names
                // the friend whose row was tapped.
                tvMsgErrDialog.setText(friendS.getName()+" will be removed from your friend list");
                errDialogRoot.setVisibility(View.VISIBLE);
                break;

            case R.id.confirmFL_cancel:
                hideMenuFL();
                break;

            // The dialog is hidden before the request is sent, so the loader shows without the
            // dialog still on screen.
            case R.id.errDialog_btn_yes:
                errDialogRoot.setVisibility(View.GONE);
                deleteFriend();
                break;

            case R.id.errDialog_btn_no:
                errDialogRoot.setVisibility(View.GONE);
                break;

            // Sends whatever is typed in the coin field; nothing here checks that it is a number.
            case R.id.transC_btn_trans:
                transferCoin();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only taps in the friend list are handled; taps from any other list fall to the default
        // case and are ignored.
        switch (parent.getId()){
            case R.id.friendL_lv_friendL:
                // The adapter item is cast straight to ClassFriend and kept as the target of the
                // menu's actions.
                friendS = (ClassFriend) parent.getAdapter().getItem(position);
                Log.d(TAG, "onItemClick: friendlist : "+friendS.getName());
                showMenuFL();
                break;

            default:
                break;
        }
    }

    private void initLoader(){
        // Ion is used here because it can play the animated gif kept in the app's assets.
        Ion.with(activity)
                .load("file:///android_asset/loader.gif")
                .intoImageView(ivLoader);
    }

    private void initTransCoin(){
        // The photo URL is the configured image base URL with the friend's picture value added;
        // the menu is left open under the panel, so Back closes the panel first and then the menu.
        loadImg(config.getImgUsUrl()+friendS.getPc(),transCoinIvF);
        transCoinTvName.setText(friendS.getName());
        transCoinRoot.setVisibility(View.VISIBLE);
        // Focus goes to the coin field so the user can type the amount at once.
        edTransCoin.requestFocus();
    }

    private void initAct(){
        // The loader covers the screen until the reply is handled; each branch below hides it
        // again, most after a short delay.
        loader.setVisibility(View.VISIBLE);
        // The request carries the mode, session id, user id, token and language; accept, reject,
        // delete and transfer send the same fields plus their own.
        params ="{\"mode\":\""+ress.getString(R.string.mode_a30)+
                "\",\"sid\":\""+config.getSd()+"" +
                "\",\"uid\":\""+userSession.getUsID()+
                "\",\"token\":\""+userSession.getUsTN()+
                "\",\"lang\":\""+config.getLang()+"\"}";
        HttpPole.post(context,ress.getString(R.string.bau),params).responseHandler(new HttpPoleHandler() {
            @Override
            public void onPoleSuccess(String result) {
                Log.d(TAG, "onPoleSuccess: get frind list : "+result);
                try{
                    final JSONObject obj = new JSONObject(result);
                    // optInt gives 0 when the result field is missing or not a number, so a reply
                    // without it is handled like an explicit failure.
                    if(obj.optInt(ress.getString(R.string.arp_ress))==1){
                        // The pending-request array and the friend array are parsed into the same
                        // ClassFriend object under the tags "pending" and "list".
                        friend.parse(obj.getJSONArray(ress.getString(R.string.fl_nme1)),"pending");
                        friend.parse(obj.getJSONArray(ress.getString(R.string.fl_nme2)),"list");

                        if(friend.getListFriendR().size()>0){
                            // The adapter is built on the first non-empty reply; later calls, such
                            // as the refresh after accepting a request, only push the new list
                            // into it.
                            if(LvFriendR.getAdapter()==null){
                                adapterFriendR = new FriendAdapter(activity,friend.getListFriendR(),p);
                                LvFriendR.setAdapter(adapterFriendR);
                                tvFriendR.setText("Friend Request ("+friend.getListFriendR().size()+")");
                            }
                            else{
                                adapterFriendR.updateData(friend.getListFriendR());
                                tvFriendR.setText("Friend Request ("+friend.getListFriendR().size()+")");
                            }
                            // A non-empty section opens expanded with the up arrow; an empty one
                            // is collapsed with the down arrow and still shows a count of 0.
                            icDown1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.img_ic_up));
                            LvFriendR.setVisibility(View.VISIBLE);
                        }
                        else{
                            tvFriendR.setText("Friend Request ("+friend.getListFriendR().size()+")");
                            LvFriendR.setVisibility(View.GONE);
                            icDown1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.img_ic_bottom));
                        }

                        if(friend.getListFriendL().size()>0){
                            if(LvFriendL.getAdapter()==null){
                                adapterFriendL = new FriendAdapter(activity,friend.getListFriendL(),p);
                                LvFriendL.setAdapter(adapterFriendL);
                                tvFriendL.setText("Friend List ("+friend.getListFriendL().size()+")");
                            }
                            else{
                                adapterFriendL.updateData(friend.getListFriendL());
                                tvFriendL.setText("Friend List ("+friend.getListFriendL().size()+")");
                            }
                            icDown2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.img_ic_up));
                            LvFriendL.setVisibility(View.VISIBLE);
                            // The friend count is stored in the session as a string, taken from
                            // the adapter so it matches the rows shown; an empty list stores "0".
                            userSession.setUsNFR(""+LvFriendL.getAdapter().getCount());
                        }
                        else{
                            tvFriendL.setText("Friend List ("+friend.getListFriendL().size()+")");
                            LvFriendL.setVisibility(View.GONE);
                            userSession.setUsNFR("0");
                            icDown2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.img_ic_bottom));
                        }

                        // The loader stays up for one more second after the lists are filled, so
                        // it does not flash when the reply arrives quickly.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loader.setVisibility(View.GONE);
                            }
                        },1000);
                    }
                    else if(obj.optInt(ress.getString(R.string.arp_ress))==0){
                        // For any error code other than -2 the server's message is shown as a
                        // toast after 1.5 seconds; for example, a reply with no error-code field
                        // gives optInt 0 and only shows the toast.
                        if(obj.optInt(ress.getString(R.string.arp_ec))!=-2){
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loader.setVisibility(View.GONE);
                                    Toast.makeText(activity, obj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT).show();
                                    // Reached for every code but -2; only -1 finishes the
                                    // screen.
                                    if(obj.optInt(ress.getString(R.string.arp_ec))==-1) {
                                        // Returns the RELOG result code to the calling screen
                                        // before finishing.
                                        setResult(HomeS.RELOG);
                                        activity.finish();
                                        overridePendingTransition(0, R.anim.fade_out);
                                    }
                                    else if(obj.optInt(ress.getString(R.string.arp_ec))==-2){
                                        OpenAppRate.open(activity);
                                    }
                                }
                            },1500);
                        }
                        else if(obj.optInt(ress.getString(R.string.arp_ec))==-2){
                            // Error code -2 hides the loader at once and opens the app-rating
                            // screen without a toast.
                            loader.setVisibility(View.GONE);
                            OpenAppRate.open(activity);
                        }
                    }
                }
                catch (JSONException e){
                    // A reply that is not valid JSON, or lacks either list array, only hides the
                    // loader after a second; the lists keep their previous contents.
                    e.printStackTrace();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loader.setVisibility(View.GONE);
                        }
                    },1000);
                }
            }

            @Override
            public void onPoleFailed(String error) {
                // On a network failure the loader is hidden after a second and no message is
                // shown.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loader.setVisibility(View.GONE);
                    }
                },1000);
            }
        });
    }

    private void setTextFromDics(){

    }

    /**
     * Every size is a percentage of p.x, computed as p.x*n/100 in int arithmetic so the result is
     * truncated; with p.x = 1080 the section height is 86, side margins are 43, the cancel gap is
     * 21 and the toolbar is 129.
     */
    private void setViewSize(){
        LinearLayout.LayoutParams paramsToolbar,paramsFriendR,paramsFriendL;
        RelativeLayout.LayoutParams paramsErrMain,paramsTvErr,paramsIvErr,paramsIvLoader,
                                    paramsTvFR,paramsDown1,paramsTvFL,paramsDown2;
        LinearLayout.LayoutParams paramsCancel;
        LinearLayout.LayoutParams paramstransCoinHead,paramstransCoinMid,paramstransCoinfoot;
        RelativeLayout.LayoutParams paramstransCoinM;
        FrameLayout.LayoutParams paramstransCoinIvF;

        // SizeScreen.get supplies the point whose x value scales every size below.
        p= SizeScreen.get(context);
        int heigh = p.x*8/100;
        int columnMargin=p.x*4/100;
        int cancelMargin=p.x*2/100;

        paramsToolbar = (LinearLayout.LayoutParams) lyoutToolbar.getLayoutParams();
        // The LayoutParams objects are changed in place without calling setLayoutParams; this runs
        // in onCreate before the first layout pass.
        paramsToolbar.height=p.x*12/100;

        paramsErrMain = (RelativeLayout.LayoutParams)errDialogMain.getLayoutParams();
        paramsErrMain.width=p.x*65/100;

        paramsTvErr = (RelativeLayout.LayoutParams) tvMsgErrDialog.getLayoutParams();
        paramsTvErr.height=p.x*25/100;

        paramsIvErr =(RelativeLayout.LayoutParams) ivErrDialog.getLayoutParams();
        paramsIvErr.width=p.x*8/100;
        paramsIvErr.height=p.x*8/100;

        paramsIvLoader =(RelativeLayout.LayoutParams) ivLoader.getLayoutParams();
        paramsIvLoader.width=p.x*40/100;
        paramsIvLoader.height=p.x*40/100;

        paramsFriendR = (LinearLayout.LayoutParams) friendReq.getLayoutParams();
        paramsFriendR.height=heigh;

        paramsTvFR = (RelativeLayout.LayoutParams) tvFriendR.getLayoutParams();
        paramsTvFR.leftMargin=columnMargin;

        paramsDown1= (RelativeLayout.LayoutParams) icDown1.getLayoutParams();
        paramsDown1.rightMargin=columnMargin;

        paramsFriendL = (LinearLayout.LayoutParams) friendList.getLayoutParams();
        paramsFriendL.height=heigh;

        paramsTvFL = (RelativeLayout.LayoutParams) tvFriendL.getLayoutParams();
        paramsTvFL.leftMargin=columnMargin;

        paramsDown2= (RelativeLayout.LayoutParams) icDown2.getLayoutParams();
        paramsDown2.rightMargin=columnMargin;

        paramsCancel = (LinearLayout.LayoutParams) cancel.getLayoutParams();
        paramsCancel.topMargin=cancelMargin;

        // The transfer panel is 75% of p.x wide and sits 22% of p.x from the top; its header,
        // middle and footer heights below are further fractions of the same value.
        paramstransCoinM = (RelativeLayout.LayoutParams) transCoinMain.getLayoutParams();
        paramstransCoinM.width=p.x*75/100;
        paramstransCoinM.topMargin=p.x*22/100;

        paramstransCoinHead = (LinearLayout.LayoutParams) transCoinHead.getLayoutParams();
        paramstransCoinHead.height=p.x*55/100;

        paramstransCoinIvF = (FrameLayout.LayoutParams) transCoinIvF.getLayoutParams();
        paramstransCoinIvF.width=p.x*40/100;
        paramstransCoinIvF.height=p.x*40/100;

        paramstransCoinMid = (LinearLayout.LayoutParams) transCoinMid.getLayoutParams();
        paramstransCoinMid.height=p.x*10/100;
        paramstransCoinMid.leftMargin=p.x*4/100;
        paramstransCoinMid.rightMargin=p.x*4/100;

        paramstransCoinfoot = (LinearLayout.LayoutParams) transCoinFoot.getLayoutParams();
        paramstransCoinfoot.height=p.x*24/100;
        paramstransCoinfoot.leftMargin=p.x*2/100;
        paramstransCoinfoot.rightMargin=p.x*2/100;
        paramstransCoinfoot.bottomMargin=p.x*2/100;
    }

    /**
     * Loads the image as a bitmap so it can be wrapped in a circular drawable; the default profile
     * image shows while loading.
     */
    private void loadImg(String url, final ImageView iv){
        Glide.with(activity).
                load(url).
                asBitmap().
                placeholder(R.drawable.img_profile_default).
                into(new BitmapImageViewTarget(iv){
                    @Override
                    protected void setResource(Bitmap resource) {
                        super.setResource(resource);
                        RoundedBitmapDrawable round = RoundedBitmapDrawableFactory.create(activity.getResources(),resource);
                        round.setCircular(true);
                        iv.setImageDrawable(round);
                    }
                });
    }

    /**
     * Accepts one pending request for the given friend; public, and nothing in this class calls
     * it.
     */
    public void acceptReq(ClassFriend fr){
        loader.setVisibility(View.VISIBLE);
        Log.d(TAG, "acceptReq: "+fr.getName());
        // Accept and reject send the same mode and differ only in the action string taken from
        // resources.
        params ="{\"mode\":\""+ress.getString(R.string.mode_a31)+
                "\",\"sid\":\""+config.getSd()+
                "\",\"uid\":\""+userSession.getUsID()+
                "\",\"token\":\""+userSession.getUsTN()+
                "\",\"fuid\":\""+fr.getId()+
                "\",\"action\":\""+ress.getString(R.string.act_a_f)+
                "\",\"lang\":\""+config.getLang()+"\"}";
        HttpPole.post(context,ress.getString(R.string.bau),params).responseHandler(new HttpPoleHandler() {
            @Override
            public void onPoleSuccess(String result) {
                Log.d(TAG, "onPoleSuccess: accept req : "+result);
                try{
                    final JSONObject obj = new JSONObject(result);
                    // Result 0 shows the server message and handles the -1 and -2 error codes
                    // after 500 ms; result 1 shows the message and reloads both lists.
                    switch (obj.optInt(ress.getString(R.string.arp_ress))){
                        case 0:
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loader.setVisibility(View.GONE);
                                    Toast.makeText(activity, obj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT).show();
                                    if(obj.optInt(ress.getString(R.string.arp_ec))==-1) {
                                        setResult(HomeS.RELOG);
                                        activity.finish();
                                        overridePendingTransition(0, R.anim.fade_out);
                                    }
                                    else if(obj.optInt(ress.getString(R.string.arp_ec))==-2){
                                        OpenAppRate.open(activity);
                                    }
                                }
                            },500);
                            break;

                        case 1:
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loader.setVisibility(View.GONE);
                                    Toast.makeText(activity, obj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT).show();
                                    // initAct shows the loader again and refetches, so the
                                    // accepted friend moves from the request list to the friend
                                    // list and both header counts update.
                                    initAct();
                                }
                            },500);
                            break;
                    }
                }
                catch (JSONException e){
                    // Unlike initAct, a bad reply here hides the loader at once with no delay.
                    e.printStackTrace();
                    loader.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPoleFailed(final String error) {
                // The failure text from HttpPole is shown to the user as a toast after half a
                // second.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loader.setVisibility(View.GONE);
                        Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                    }
                },500);
            }
        });
    }

    /**
     * Rejects one pending request for the given friend; public, and nothing in this class calls
     * it.
     */
    public void rejectReq(ClassFriend fr){
        loader.setVisibility(View.VISIBLE);
        Log.d(TAG, "rejectReq: "+fr.getName());
        // Same request as acceptReq except for the action string.
        params ="{\"mode\":\""+ress.getString(R.string.mode_a31)+
                "\",\"sid\":\""+config.getSd()+
                "\",\"uid\":\""+userSession.getUsID()+
                "\",\"token\":\""+userSession.getUsTN()+
                "\",\"fuid\":\""+fr.getId()+
                "\",\"action\":\""+ress.getString(R.string.act_r_f)+
                "\",\"lang\":\""+config.getLang()+"\"}";
        HttpPole.post(context,ress.getString(R.string.bau),params).responseHandler(new HttpPoleHandler() {
            @Override
            public void onPoleSuccess(String result) {
                Log.d(TAG, "onPoleSuccess: reject req : "+result);
                try{
                    final JSONObject obj = new JSONObject(result);
                    switch (obj.optInt(ress.getString(R.string.arp_ress))){
                        case 0:
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loader.setVisibility(View.GONE);
                                    Toast.makeText(activity, obj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT).show();
                                    if(obj.optInt(ress.getString(R.string.arp_ec))==-1) {
                                        setResult(HomeS.RELOG);
                                        activity.finish();
                                        overridePendingTransition(0, R.anim.fade_out);
                                    }
                                    else if(obj.optInt(ress.getString(R.string.arp_ec))==-2){
                                        OpenAppRate.open(activity);
                                    }
                                }
                            },500);
                            break;

                        case 1:
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loader.setVisibility(View.GONE);
                                    Toast.makeText(activity, obj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT).show();
                                    // Reloading drops the rejected request from the list and its
                                    // header count.
                                    initAct();
                                }
                            },500);
                            break;
                    }
                }
                catch (JSONException e){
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
                },500);
            }
        });
    }

    /**
     * Removes friendS from the friend list; it is reached only from the yes button of the
     * confirmation dialog.
     */
    private void deleteFriend(){
        loader.setVisibility(View.VISIBLE);
        params ="{\"mode\":\""+ress.getString(R.string.mode_a18)+
                "\",\"sid\":\""+config.getSd()+
                "\",\"uid\":\""+userSession.getUsID()+
                "\",\"token\":\""+userSession.getUsTN()+
                "\",\"fuid\":\""+friendS.getId()+
                "\",\"fuid_encode\":\""+""+"" +
                "\",\"lang\":\""+config.getLang()+"\"}";
        HttpPole.post(context,ress.getString(R.string.bau),params).responseHandler(new HttpPoleHandler() {
            @Override
            public void onPoleSuccess(String result) {
                Log.d(TAG, "onPoleSuccess: delete friend : "+result);
                try{
                    final JSONObject obj = new JSONObject(result);
                    switch (obj.optInt(ress.getString(R.string.arp_ress))){
                        case 0:
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loader.setVisibility(View.GONE);
                                    Toast.makeText(activity, obj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT).show();
                                    if(obj.optInt(ress.getString(R.string.arp_ec))==-1) {
                                        setResult(HomeS.RELOG);
                                        activity.finish();
                                        overridePendingTransition(0, R.anim.fade_out);
                                    }
                                    else if(obj.optInt(ress.getString(R.string.arp_ec))==-2){
                                        OpenAppRate.open(activity);
                                    }
                                }
                            },500);
                            break;

                        case 1:
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loader.setVisibility(View.GONE);
                                    Toast.makeText(activity, obj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT).show();
                                    initAct();
                                    // After a successful delete the lists are reloaded and the
                                    // menu for the removed friend is closed.
                                    hideMenuFL();
                                }
                            },500);
                            break;
                    }
                }
                catch (JSONException e){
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
                },500);
            }
        });
    }

    /**
     * Shows the request list and switches its header arrow to the up icon.
     */
    private void openFriendR(){
        if(LvFriendR.getVisibility()==View.VISIBLE){
            closeFriendL();
        }
        LvFriendR.setVisibility(View.VISIBLE);
        icDown1.setImageDrawable(ContextCompat.getDrawable(activity,R.drawable.img_ic_up));
    }

    /**
     * Hides the request list and switches its header arrow back to the down icon.
     */
    private void closeFriendR(){
        LvFriendR.setVisibility(View.GONE);
        icDown1.setImageDrawable(ContextCompat.getDrawable(activity,R.drawable.img_ic_bottom));
    }

    /**
     * Shows the friend list and switches its header arrow to the up icon.
     */
    private void openFriendL(){
        if(LvFriendL.getVisibility()==View.VISIBLE){
            closeFriendR();
        }
        LvFriendL.setVisibility(View.VISIBLE);
        icDown2.setImageDrawable(ContextCompat.getDrawable(activity,R.drawable.img_ic_up));
    }

    private void closeFriendL(){
        LvFriendL.setVisibility(View.GONE);
        icDown2.setImageDrawable(ContextCompat.getDrawable(activity,R.drawable.img_ic_bottom));
    }

    /**
     * Shows the dim background first and then slides the menu panel in with the bot_in animation
     * over 500 ms; runOnUiThread keeps the view changes on the UI thread.
     */
    private void showMenuFL(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Animation animIn = AnimationUtils.loadAnimation(context, R.anim.bot_in);
                animIn.setDuration(500);
                confirmRoot.setVisibility(View.VISIBLE);
                lyoutMenu.setAnimation(animIn);
                lyoutMenu.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Slides the menu out with bot_out; the background is hidden only after a 502 ms delay so the
     * 500 ms animation can finish over it.
     */
    private void hideMenuFL(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Animation animOut = AnimationUtils.loadAnimation(context, R.anim.bot_out);
                animOut.setDuration(500);
                lyoutMenu.setAnimation(animOut);
                lyoutMenu.setVisibility(View.GONE);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        confirmRoot.setVisibility(View.GONE);
                    }
                },502);
            }
        });
    }

    /**
     * Sends the amount typed in the transfer panel to friendS.
     */
    private void transferCoin(){
        loader.setVisibility(View.VISIBLE);
        params ="{\"mode\":\""+ress.getString(R.string.mode_a32)+
                "\",\"sid\":\""+config.getSd()+
                "\",\"uid\":\""+userSession.getUsID()+
                "\",\"token\":\""+userSession.getUsTN()+
                "\",\"fuid\":\""+friendS.getId()+
                "\",\"coin\":\""+edTransCoin.getText().toString()+
                "\",\"lang\":\""+config.getLang()+"\"}";
        HttpPole.post(context,ress.getString(R.string.bau),params).responseHandler(new HttpPoleHandler() {
            @Override
            public void onPoleSuccess(String result) {
                Log.d(TAG, "onPoleSuccess: transfer coin : "+result);
                try{
                    final JSONObject obj = new JSONObject(result);
                    switch (obj.optInt(ress.getString(R.string.arp_ress))){
                        case 0:
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loader.setVisibility(View.GONE);
                                    Toast.makeText(activity, obj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT).show();
                                    if(obj.optInt(ress.getString(R.string.arp_ec))==-1) {
                                        setResult(HomeS.RELOG);
                                        activity.finish();
                                        overridePendingTransition(0, R.anim.fade_out);
                                    }
                                    else if(obj.optInt(ress.getString(R.string.arp_ec))==-2){
                                        OpenAppRate.open(activity);
                                    }
                                }
                            },500);
                            break;

                        case 1:
                            // The new coin balance from the reply is saved to the session at once,
                            // before the 500 ms delay that updates the screen.
                            userSession.setUsCN(obj.optString(ress.getString(R.string.gft_cn)));
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loader.setVisibility(View.GONE);
                                    Toast.makeText(activity, obj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT).show();
                                    // On success both the transfer panel and the menu under it are
                                    // closed.
                                    transCoinRoot.setVisibility(View.GONE);
                                    hideMenuFL();
                                }
                            },500);
                            break;
                    }
                }
                catch (JSONException e){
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
                },500);
            }
        });
    }

    /**
     * Finishes the screen and returns the current number of pending requests to the caller.
     */
    private void back(){
        Intent out = new Intent();
        // The count is sent as a string under the extra key from lg_n_f_req, for example "3" when
        // three requests are pending.
        out.putExtra(ress.getString(R.string.lg_n_f_req),""+friend.getListFriendR().size());
        // The result code is RESULT_CANCELED even on a normal exit; only the -1 error paths return
        // RELOG instead.
        setResult(RESULT_CANCELED,out);
        finish();
        // Replaces the default exit animation with a fade-out and no enter animation.
        overridePendingTransition(0, R.anim.fade_out);
    }
}
