/*
 * Shows two grids of broadcasts, one filled from the favourite list and one from the next list of
 * the ClassBc passed in the intent, and opens StreamS for a tapped entry. onCreate reads the
 * passed models, sizes the views from the screen size and then binds the grids through initAct.
 * loadData, reached through onRefresh, posts a request and refills both grids from the reply. A
 * tap posts a second request with the broadcast id; its reply fills the room, listener, viewer,
 * spender and request models before StreamS is started for a result. Both requests share the
 * loader overlay, the handler delays and the params field.
 */
package com.solrerio.siaranku.com.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.ion.Ion;
import com.solrerio.siaranku.com.R;
import com.solrerio.siaranku.com.adapters.SearchBcAdapter;
import com.solrerio.siaranku.com.caches.SiarankuConfiguration;
import com.solrerio.siaranku.com.caches.SiarankuUser;
import com.solrerio.siaranku.com.interfaces.HttpPoleHandler;
import com.solrerio.siaranku.com.models.ClassBc;
import com.solrerio.siaranku.com.models.ClassDictionary;
import com.solrerio.siaranku.com.models.ClassEmo;
import com.solrerio.siaranku.com.models.ClassGift;
import com.solrerio.siaranku.com.models.ClassRoom;
import com.solrerio.siaranku.com.models.ClassRq;
import com.solrerio.siaranku.com.models.ClassSpender;
import com.solrerio.siaranku.com.models.ClassViewer;
import com.solrerio.siaranku.com.models.ClassVipListener;
import com.solrerio.siaranku.com.models.ExpandGrid;
import com.solrerio.siaranku.com.models.FontBank;
import com.solrerio.siaranku.com.models.HttpPole;
import com.solrerio.siaranku.com.models.OpenAppRate;
import com.solrerio.siaranku.com.models.SizeScreen;

import org.json.JSONException;
import org.json.JSONObject;

public class HostFindS extends AppCompatActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Tag for every Log call here, taken from the runtime class name.
     */
    final String TAG = getClass().getSimpleName();
    /**
     * Request code passed to startActivityForResult when StreamS is opened.
     */
    final int ToRM = 61;
    /**
     * em, dics and gft are only read from the intent and forwarded to StreamS; nothing else on
     * this screen reads them.
     */
    ClassEmo em ;
    Resources ress ;
    Context context;
    Activity activity;
    /**
     * Screen size from SizeScreen, set in setViewSize and handed to both adapters in initAct, so
     * setViewSize has to run first.
     */
    Point p ;

    RelativeLayout lyoutToolbar, loader, scheduleHost, favHost;
    ImageButton btnBack;
    ScrollView scroll;
    TextView titleToolbar, tvFavHost, tvSchHost;
    ExpandGrid gvFavHost, gvSchHost;
    ImageView ivLoader;
    SearchBcAdapter adapterFav, adapterSch;

    SiarankuConfiguration config;
    SiarankuUser userSession;
    ClassDictionary dics;
    /**
     * These five models are created empty in onCreate, filled by a successful initStream reply and
     * then put as extras on the StreamS intent.
     */
    ClassRoom room;
    ClassViewer bot;
    ClassBc bc;
    ClassVipListener vpl;
    ClassSpender spd;
    ClassRq rq;
    ClassGift gft;

    /**
     * Body of the latest request; each loadData or initStream call overwrites it.
     */
    String params;
    /**
     * Created in onCreate on the main thread, so the delayed runnables run there and may touch the
     * views.
     */
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host_find_s);
        activity = this;
        context = activity.getApplicationContext();
        ress = context.getResources();
        config = new SiarankuConfiguration(context);
        userSession = new SiarankuUser(context);
        room = new ClassRoom(context);
        bot  = new ClassViewer(context);
        vpl = new ClassVipListener(context);
        spd = new ClassSpender(context);
        rq  = new ClassRq(context);

        handler = new Handler();

        // The models come in as Serializable extras under keys from string resources; bc is used
        // by initAct, onItemClick and loadData, and gets the application context through
        // setContext.
        if(getIntent().getExtras()!=null){
            dics =   (ClassDictionary) getIntent().getSerializableExtra(ress.getString(R.string.pass_dcs));
            bc  =   (ClassBc)getIntent().getSerializableExtra(ress.getString(R.string.pass_bc));
            gft =   (ClassGift)getIntent().getSerializableExtra(ress.getString(R.string.pass_gft));
            em  =   (ClassEmo)getIntent().getSerializableExtra(ress.getString(R.string.pass_em));
            bc.setContext(context);
        }

        lyoutToolbar    = (RelativeLayout)findViewById(R.id.hostFS_toolbar);
        titleToolbar    = (TextView)findViewById(R.id.hostFS_tv_header);
        btnBack         = (ImageButton)findViewById(R.id.hostFS_btn_bck);
        loader          = (RelativeLayout)findViewById(R.id.loader_root);
        ivLoader        =(ImageView)findViewById(R.id.loader_img);

        // The loader overlay and the back button share onClick, so a tap on the visible loader
        // closes the screen just like the back button.
        loader.setOnClickListener(this);
        btnBack.setOnClickListener(this);

        scroll          = (ScrollView)findViewById(R.id.hostFS_refresh);
        favHost         = (RelativeLayout)findViewById(R.id.hostFS_findHost);
        tvFavHost         =(TextView)findViewById(R.id.hostFS_tv_fav);
        gvFavHost       =(ExpandGrid)findViewById(R.id.hostFS_gv_fav);
        scheduleHost    =(RelativeLayout)findViewById(R.id.hostFS_scheduleHost);
        tvSchHost       =(TextView)findViewById(R.id.hostFS_tv_schedule);
        gvSchHost       =(ExpandGrid)findViewById(R.id.hostFS_gv_schedule);
        
        gvFavHost.setOnItemClickListener(this);
        gvSchHost.setOnItemClickListener(this);

        titleToolbar.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_b)));
        tvFavHost.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_r)));
        tvSchHost.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_r)));

        // Order matters: setViewSize sets p before initAct builds the adapters with it.
        initLoader();

        setTextFromDics();

        setViewSize();

        initAct();
    }

    private void initLoader() {
        // Ion loads the animated loader image from the app assets straight into the ImageView.
        Ion.with(activity)
                .load("file:///android_asset/loader.gif")
                .intoImageView(ivLoader);
    }

    private void initAct(){
        // The first call creates both adapters; later calls, made after loadData parses a reply,
        // only hand the current lists to the existing adapters.
        if(gvFavHost.getAdapter()==null){
            Log.d(TAG, "initAct: init act");
            adapterFav = new SearchBcAdapter(
                    activity,
                    bc.getListBcsFv(),
                    p,
                    config.getImgBcUrl(),
                    "fav");
            
            adapterSch = new SearchBcAdapter(
                    activity,
                    bc.getListBcsN(),
                    p,
                    config.getImgBcUrl(),
                    "nxt");

            gvFavHost.setAdapter(adapterFav);
            gvSchHost.setAdapter(adapterSch);
        }else{
            Log.d(TAG, "initAct: update gridview ");
            adapterFav.updateData(bc.getListBcsFv());
            adapterSch.updateData(bc.getListBcsN());
        }

        // A grid is shown only when its list has entries, so an empty favourite or next list hides
        // that grid entirely.
        if(bc.getListBcsFv().size()>0){
            gvFavHost.setVisibility(View.VISIBLE);
        }else gvFavHost.setVisibility(View.GONE);

        if(bc.getListBcsN().size()>0)
            gvSchHost.setVisibility(View.VISIBLE);
        else gvSchHost.setVisibility(View.GONE);
    }

    private void setTextFromDics(){
    }

    private void setViewSize() {
        // All sizes are percentages of the screen with integer division; on a 1080 by 1920 screen
        // the toolbar gets 1080*12/100 = 129 px, the loader image 432 by 432 px, each section
        // header 1920*6/100 = 115 px tall, and the schedule header a top margin of 21 px.
        p = SizeScreen.get(context);
        LinearLayout.LayoutParams paramsToolbar;
        paramsToolbar = (LinearLayout.LayoutParams) lyoutToolbar.getLayoutParams();
        paramsToolbar.height = p.x * 12 / 100;

        RelativeLayout.LayoutParams paramsIvLoader;
        paramsIvLoader = (RelativeLayout.LayoutParams) ivLoader.getLayoutParams();
        paramsIvLoader.width   = p.x * 40 / 100;
        paramsIvLoader.height  = p.x * 40 / 100;

        LinearLayout.LayoutParams paramsFavHost = (LinearLayout.LayoutParams) favHost.getLayoutParams();
        paramsFavHost.height = p.y*6/100;

        LinearLayout.LayoutParams paramsSchHost = (LinearLayout.LayoutParams) scheduleHost.getLayoutParams();
        paramsSchHost.topMargin = p.x*2/100;
        paramsSchHost.height = p.y*6/100;
    }

    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    public void onClick(View v) {
        back();
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ClassBc item = null;
        // The grid's view id picks the list, and position indexes into the same list that grid's
        // adapter was given in initAct.
        switch (parent.getId()){
            case R.id.hostFS_gv_fav:
                item = bc.getListBcsFv().get(position);
                break;
            case R.id.hostFS_gv_schedule:
                item = bc.getListBcsN().get(position);
                break;
        }
        initStream(item);
    }

    private void loadData(){
        loader.setVisibility(View.VISIBLE);
        // Request with the mode_a2 value, the sid from the configuration and the user id, sent to
        // the URL held in the bau string resource.
        params = "{\"mode\":\""+ ress.getString(R.string.mode_a2)+"\",\"sid\":\""+config.getSd()+"\", \"uid\":\""+userSession.getUsID()+"\"}";
        Log.d(TAG, "loadData: params : "+ params);
        HttpPole.post(
                context,
                ress.getString(R.string.bau),
                params)
                .responseHandler(new HttpPoleHandler() {
                    @Override
                    public void onPoleSuccess(String result) {
                        Log.d(TAG, "on get data success : "+ result);
                        try {
                            final JSONObject obj = new JSONObject(result);
                            // optInt gives 0 when the result field is missing or not a number, so
                            // such a reply takes the case 0 path; only codes 1 and 0 are handled.
                            switch (obj.optInt(ress.getString(R.string.arp_ress))){
                                case 1:
                                    // bc.parse refills the lists from the reply; the grids are
                                    // refreshed 500 ms later together with hiding the loader.
                                    bc.parse(obj);
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            loader.setVisibility(View.GONE);
                                            initAct();
                                        }
                                    },500);

                                    break;

                                case 0:
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            loader.setVisibility(View.GONE);
                                        }
                                    },500);

                                    // The loader is hidden at once here as well as by the delayed
                                    // runnable above.
                                    loader.setVisibility(View.GONE);
                                    Toast.makeText(
                                            activity,
                                            obj.optString(ress.getString(R.string.arp_dcn)),
                                            Toast.LENGTH_SHORT)
                                            .show();

                                    // Error code -1 closes the screen with the RELOG result, and
                                    // -2 opens the app rating page; any other code only shows the
                                    // message.
                                    if(obj.optInt(ress.getString(R.string.arp_ec))==-1){
                                        goToLG();
                                    }else if (obj.optInt(ress.getString(R.string.arp_ec))==-2){
                                        OpenAppRate.open(activity);
                                    }
                                    break;
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                            loader.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onPoleFailed(String error) {
                        // On a transport failure the error text is shown at once while the loader
                        // stays up for 2000 ms more.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loader.setVisibility(View.GONE);
                            }
                        },2000);

                        Toast.makeText(
                                activity,
                                error,
                                Toast.LENGTH_SHORT)
                                .show();
                    }
                });
    }

    private void initStream(ClassBc item) {
        loader.setVisibility(View.VISIBLE);
        // Like loadData but with mode_a4, the user token and the tapped broadcast's id.
        params = "{\"mode\":\""+ ress.getString(R.string.mode_a4)+"\",\"sid\":\""+config.getSd()+"\", " +
                "\"uid\":\""+userSession.getUsID()+"\",\"token\":\""+userSession.getUsTN()+"\"," +
                "\"bc_id\":\""+item.getId()+"\"}";
        // the request body carries the user token, so only the broadcast id is logged
        Log.d(TAG, "initStreamS: bc_id : "+ item.getId());
        HttpPole.post(
                context,
                ress.getString(R.string.bau),
                params).responseHandler(new HttpPoleHandler() {
            @Override
            public void onPoleSuccess(String result) {
                Log.d(TAG, "onPoleSuccess: getBcInfo : "+ result);
                try {
                    final JSONObject obj = new JSONObject(result);
                    switch (obj.optInt(ress.getString(R.string.arp_ress))){
                        case 1:
                            // getJSONObject and getJSONArray throw JSONException when a key is
                            // absent, so a reply lacking any part skips the remaining parses and
                            // lands in the catch below; models parsed before that point keep their
                            // new data.
                            room.parse(
                                    obj.getJSONObject(ress.getString(R.string.er_nm1)),
                                    obj.getJSONObject(ress.getString(R.string.er_nm4)),
                                    obj.getJSONObject(ress.getString(R.string.er_nm5)));

                            vpl.parse(obj.getJSONObject(ress.getString(R.string.er_nm2))
                                    .getJSONArray(ress.getString(R.string.er_dt12)));

                            bot.parse(obj.getJSONObject(ress.getString(R.string.er_nm3))
                                    .getJSONArray(ress.getString(R.string.er_dt3)));

                            spd.parse(obj.getJSONObject(ress.getString(R.string.er_nm6)));

                            rq.parse(obj.getJSONObject(ress.getString(R.string.rq_nme))
                                    .getJSONArray(ress.getString(R.string.rq_lrq)));

                            Log.d(TAG, "room name : "+room.getNme());
                            Log.d(TAG, "room is follow: "+room.getIsFLW());
                            Log.d(TAG, "List hot seat : "+vpl.getListBVips().size());
                            Log.d(TAG, "List bot : "+bot.getListVws().size());
                            Log.d(TAG, "usr name, id ec : "+room.getUsrNme()+", "+room.getUsrIdEc());
                            Log.d(TAG, "shr ttl, shr txt : "+room.getShrTtl()+", "+room.getShrTxt());
                            Log.d(TAG, "spd D : "+spd.getListSpenderD().size());
                            Log.d(TAG, "spd W : "+spd.getListSpenderW().size());
                            Log.d(TAG, "spd M : "+spd.getListSpenderM().size());
                            Log.d(TAG, "spd A : "+spd.getListSpenderA().size());
                            Log.d(TAG, "list req : "+rq.getListReqs().size());

                            // The coin count from the room reply is stored in the user session
                            // before StreamS opens.
                            userSession.setUsCN(room.getUsrCoin());

                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // a screen left meanwhile (back, or a tap on the loader) opens nothing
                                    if (isFinishing()) return;
                                    loader.setVisibility(View.GONE);
                                    // The intent carries the passed models plus the five just
                                    // parsed, under keys from string resources, and the result
                                    // comes back with request code ToRM.
                                    Intent streamS = new Intent(context, StreamS.class);
                                    streamS.putExtra(ress.getString(R.string.pass_dcs),dics);
                                    streamS.putExtra(ress.getString(R.string.pass_gft),gft);
                                    streamS.putExtra(ress.getString(R.string.pass_rm),room);
                                    streamS.putExtra(ress.getString(R.string.pass_vpl),vpl);
                                    streamS.putExtra(ress.getString(R.string.pass_bt),bot);
                                    streamS.putExtra(ress.getString(R.string.pass_spd),spd);
                                    streamS.putExtra(ress.getString(R.string.pass_em),em);
                                    streamS.putExtra(ress.getString(R.string.pass_rq),rq);
                                    startActivityForResult(streamS, ToRM);
                                    overridePendingTransition(R.anim.fade_in,0);
                                }
                            },500);

                            break;

                        case 0:
                            // For a code 0 reply the loader, message and -1/-2 handling all wait
                            // 2000 ms, unlike loadData, where the message shows at once.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loader.setVisibility(View.GONE);

                                    Toast.makeText(
                                            activity,
                                            obj.optString(ress.getString(R.string.arp_dcn)),
                                            Toast.LENGTH_SHORT)
                                            .show();

                                    if(obj.optInt(ress.getString(R.string.arp_ec))==-1){
                                        goToLG();
                                    }else if (obj.optInt(ress.getString(R.string.arp_ec))==-2){
                                        OpenAppRate.open(activity);
                                    }
                                }
                            },2000);

                            break;
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    // A reply without the room's parts opens nothing, so the loader goes as on a
                    // failure.
                    loader.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPoleFailed(String error) {
                // A failed tap request hides the loader after 500 ms and shows no message.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loader.setVisibility(View.GONE);
                    }
                },500);
            }
        });
    }

    /**
     * Sets the RELOG result from HomeS, so the activity that started this one for a result can act
     * on it, then closes with a fade-out.
     */
    private void goToLG(){
        setResult(HomeS.RELOG);
        finish();
        overridePendingTransition(0,R.anim.fade_out);
    }

    /**
     * Every way of leaving through the back button, the loader or a back press ends here with
     * RESULT_CANCELED and the same fade-out.
     */
    private void back(){
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result of StreamS for request code ToRM arrives here and is only passed to the
        // superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
