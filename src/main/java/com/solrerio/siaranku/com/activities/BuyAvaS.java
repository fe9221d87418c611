/*
 * Shows the user's owned avatars and the avatars on sale in two grids, and lets the user activate
 * an owned avatar or lease one for a chosen number of days. onCreate binds and sizes the views,
 * then calls loadData, whose POST fills ClassAvatar and then the grid adapters through initAct.
 * Tapping a grid item runs initDetailAva, which opens a detail overlay; for a sale avatar it also
 * fetches a price list into detailAva and the shared categories list behind the lease spinner. The
 * overlay button then calls runBuyAva or runActivateAva, and each success reloads both lists with
 * loadData. All four requests share one params field and read the result the same way: code 0
 * shows the server message and may finish with HomeS.RELOG or open OpenAppRate, while code 1
 * applies the data.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.ion.Ion;
import com.solrerio.siaranku.com.R;
import com.solrerio.siaranku.com.adapters.AvAdapter;
import com.solrerio.siaranku.com.caches.SiarankuConfiguration;
import com.solrerio.siaranku.com.caches.SiarankuUser;
import com.solrerio.siaranku.com.interfaces.HttpPoleHandler;
import com.solrerio.siaranku.com.models.ClassAvatar;
import com.solrerio.siaranku.com.models.ClassDictionary;
import com.solrerio.siaranku.com.models.ExpandGrid;
import com.solrerio.siaranku.com.models.FontBank;
import com.solrerio.siaranku.com.models.HttpPole;
import com.solrerio.siaranku.com.models.OpenAppRate;
import com.solrerio.siaranku.com.models.SizeScreen;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyAvaS extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

    /**
     * Log tag taken from the runtime class name and used by every Log.d call in this activity.
     */
    final String TAG = getClass().getSimpleName();
    /**
     * VARIABLE GLOBAL
     * */
    Activity activity;
    Context context;
    Resources ress;
    Handler handler;
    /**
     * Request body for the next HttpPole.post. loadData, initDetailAva, runBuyAva and
     * runActivateAva each overwrite it just before posting, so its value only matters between
     * building and sending.
     */
    String params = "";
    /**
     * Index into detailAva's price list, computed as the spinner position minus one because
     * position 0 holds the placeholder label. A value of -1 means no lease time was picked.
     */
    int idxAva = 0;
    /**
     * Set by initDetailAva: true for an owned avatar, so the overlay button activates it, and
     * false for a sale avatar, so the button buys the selected lease.
     */
    boolean isMyAv = false;

    /**
     * UI
     * */
    RelativeLayout lyoutToolbar, loader, myAva, buyAva;
    TextView titleToolbar, noData, tvMyAva, tvBuyAva;
    ImageButton btnBack;
    ImageView ivLoader;
    LinearLayout mainContaint;
    ScrollView scroll;
    ExpandGrid gvMyAva, gvBuyAva;
    AvAdapter adapterMyAva, adapterBuyAva;
    LinearLayout detailAvaRoot;
    FrameLayout detailAvaMain;
    LinearLayout detailAvaContent;
    TextView detailAvaTvPreview, detailAvaName;
    FrameLayout detailAvaBorderAva;
    ImageView detailAvaPreview;
    RelativeLayout detailAvaLyoutSpinner;
    Spinner detailAvaSpinner;
    Button detailAvaBtn;

    /**
     * OBJECT
     * */
    Point p;
    SiarankuUser userSession;
    SiarankuConfiguration config;
    ClassDictionary dics;
    ClassAvatar ava;
    /**
     * Holds the avatar now shown in the overlay: its id and, once a sale avatar's prices load, one
     * ClassDetailAva per lease option.
     */
    ClassDetailAva detailAva;
    /**
     * Labels for the lease spinner. Entry 0 is always the placeholder and entry n is the text of
     * price entry n-1. ClassDetailAva.parse fills the list and initSpinner resets it.
     */
    List<String> categories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_ava_s);

        activity = this;
        context = activity.getApplicationContext();
        ress = context.getResources();
        handler = new Handler();
        detailAva = new ClassDetailAva();
        // Config and session supply the values sent under sid, uid, token and lang in every
        // request, and the image base URL used for avatar pictures.
        config = new SiarankuConfiguration(context);
        userSession = new SiarankuUser(context);
        ava = new ClassAvatar(context);
        categories = new ArrayList<>();

        /**
         * GET INTENT
         * */
        if (getIntent().getExtras() != null){
            // dics stays null when the intent has no extras.
            dics = (ClassDictionary)getIntent().getSerializableExtra(ress.getString(R.string.pass_dcs));
        }

        /**
         * INIT UI VIEW
         * */
        // view global
        lyoutToolbar = findViewById(R.id.buyA_toolbar);
        titleToolbar = findViewById(R.id.buyA_tv_header);
        btnBack = findViewById(R.id.buyA_btn_bck);
        mainContaint = findViewById(R.id.buyA_main_contain);
        scroll = findViewById(R.id.buyA_scrollv);
        noData = findViewById(R.id.buyA_tv_noData);
        loader = findViewById(R.id.loader_root);
        ivLoader = findViewById(R.id.loader_img);
        // The click listener makes the loader overlay consume taps, and onClick handles them in
        // its default branch, so views underneath cannot be pressed while it is shown.
        loader.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        // view ava
        gvMyAva = findViewById(R.id.buyA_gv_myAv);
        myAva = findViewById(R.id.buyA_myAva);
        tvMyAva = findViewById(R.id.buyA_tv_myAva);
        gvMyAva.setOnItemClickListener(this);
        gvBuyAva = findViewById(R.id.buyA_gv_buy);
        buyAva = findViewById(R.id.buyA_buy);
        tvBuyAva = findViewById(R.id.buyA_tv_buy);
        gvBuyAva.setOnItemClickListener(this);
        // view detail ava
        detailAvaRoot = findViewById(R.id.detailAva_root);
        detailAvaMain = findViewById(R.id.detailAva_main);
        detailAvaContent = findViewById(R.id.detailAva_contain);
        detailAvaTvPreview = findViewById(R.id.detailAva_tv_preview);
        detailAvaName = findViewById(R.id.detailAva_tv_name);
        detailAvaBorderAva = findViewById(R.id.detailAva_border);
        detailAvaPreview = findViewById(R.id.detailAva_iv_preview);
        detailAvaLyoutSpinner = findViewById(R.id.detailAva_lyout_spinner);
        detailAvaSpinner = findViewById(R.id.detailAva_spinner);
        detailAvaBtn = findViewById(R.id.detailAva_btn);
        // A tap that reaches the overlay root closes the overlay in onClick, while the button
        // inside handles its own clicks.
        detailAvaRoot.setOnClickListener(this);
        detailAvaBtn.setOnClickListener(this);

        /**
         * INIT FONT STYLE
         * */
        titleToolbar.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_b)));
        noData.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_b)));
        detailAvaName.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_b)));
        tvMyAva.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        tvBuyAva.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));
        detailAvaTvPreview.setTypeface(FontBank.getRbt(context, ress.getString(R.string.fnt_rbt_r)));

        /**
         * CALL FUNCTION
         * */
        initLoader();
        initSpinner();
        setTextFromDics();
        setViewSize();
        loadData();
    } // end of onCreate

    @Override
    protected void onStart() {
        super.onStart();
    } // end of onStart

    @Override
    protected void onResume() {
        super.onResume();
    } // end of onResume

    @Override
    protected void onPause() {
        super.onPause();
    } // end of onPause

    @Override
    protected void onDestroy() {
        super.onDestroy();
    } // end of onDestroy

    @Override
    public void onBackPressed() {
        // Back first closes an open detail overlay and resets the spinner; it leaves the screen
        // only when no overlay is showing.
        if (detailAvaRoot.getVisibility() == View.VISIBLE){
            initSpinner();
            detailAvaRoot.setVisibility(View.GONE);
        }
        else {
            back();
        }
    } // end of onBackPressed

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.buyA_btn_bck:
                back();
                break;
            case R.id.detailAva_root:
                // Closing the overlay reduces the spinner to the placeholder alone, so a price
                // list loaded for one avatar is not offered for the next.
                initSpinner();
                detailAvaRoot.setVisibility(View.GONE);
                break;
            case R.id.detailAva_btn:
                // isMyAv was set by the last initDetailAva call, so the button acts on whichever
                // avatar the overlay last opened.
                if (isMyAv){
                    runActivateAva(detailAva.getId());
                }
                else {
                    // Example: spinner position 2 gives idxAva 1, the second entry of
                    // getListPrices; position 0 is the placeholder and gives -1, which triggers
                    // the toast.
                    idxAva = detailAvaSpinner.getSelectedItemPosition() - 1;
                    if (idxAva < 0){
                        Toast.makeText(activity, "Select lease time first.", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Log.d(TAG, "onClick: spinner idx : "+idxAva);
                        Log.d(TAG, "onClick: spinner days : "+detailAva.getListPrices().get(idxAva).getDays());
                        Log.d(TAG, "onClick: spinner coins : "+detailAva.getListPrices().get(idxAva).getPrice());
                        // Only the avatar id and the chosen entry's days are sent; the price is
                        // logged but not included in the request.
                        runBuyAva(detailAva.getId(), detailAva.getListPrices().get(idxAva).getDays());
                    }
                }
                break;
            default:
                break;
        } // end of switch case
    } // end of onClick

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The two grids share this listener and are told apart by view id; position is looked up
        // in the matching ClassAvatar list.
        switch (parent.getId()){
            case R.id.buyA_gv_myAv:
                // Owned avatars need no request, so initDetailAva makes the overlay visible itself
                // in its "my" branch.
                initDetailAva(ava.getListMyAvatars().get(position).getId(), ava.getListMyAvatars().get(position).getName(), "my");
                break;
            case R.id.buyA_gv_buy:
                // The overlay is shown before initDetailAva posts the price request, so it appears
                // at once, with only the placeholder in the spinner until the prices arrive.
                detailAvaRoot.setVisibility(View.VISIBLE);
                initDetailAva(ava.getListAllAvatars().get(position).getId(), ava.getListAllAvatars().get(position).getName(), "all");
                break;
            default:
                break;
        }
    } // end of onItemClick

    private void initLoader(){
        // Ion loads the animated GIF from the app's assets into the loader image.
        Ion.with(activity).load("file:///android_asset/loader.gif").intoImageView(ivLoader);
    } // end of init loader

    private void initSpinner(){
        // Clearing the shared list and setting a fresh adapter leaves one item, so
        // getSelectedItemPosition returns 0 and a buy attempt is refused until prices are loaded
        // again.
        categories.clear();
        categories.add("Select lease time");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(BuyAvaS.this, android.R.layout.simple_spinner_item, categories);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        detailAvaSpinner.setAdapter(dataAdapter);
    } // end of init spinner

    private void setTextFromDics(){
    } // end of set text from dics

    private void setViewSize(){
        // Sizes are percentages of the screen point, using integer math that multiplies before
        // dividing. For a 1080 px wide screen the toolbar is 1080*12/100 = 129 px, with 129.6
        // truncated.
        p = SizeScreen.get(context);

        // The params objects are edited in place without setLayoutParams. This runs in onCreate
        // before the first layout pass, so the values are read when the views are first measured.
        RelativeLayout.LayoutParams paramsToolbar = (RelativeLayout.LayoutParams)lyoutToolbar.getLayoutParams();
        paramsToolbar.height = p.x * 12/100;

        RelativeLayout.LayoutParams paramsIvLoader = (RelativeLayout.LayoutParams)ivLoader.getLayoutParams();
        paramsIvLoader.width = p.x * 40/100;
        paramsIvLoader.height = p.x * 40/100;

        // Each cast must match the type of the view's parent layout in the XML, or a
        // ClassCastException is thrown here.
        LinearLayout.LayoutParams paramsMyAva = (LinearLayout.LayoutParams)myAva.getLayoutParams();
        paramsMyAva.height = p.y * 6/100;

        LinearLayout.LayoutParams paramsbAva = (LinearLayout.LayoutParams)buyAva.getLayoutParams();
        paramsbAva.topMargin = p.x * 2/100;
        paramsbAva.height = p.y * 6/100;

        LinearLayout.LayoutParams paramsMain = (LinearLayout.LayoutParams)detailAvaMain.getLayoutParams();
        paramsMain.topMargin = p.y * 16/100;
        paramsMain.width = p.x * 75/100;

        FrameLayout.LayoutParams paramsContent = (FrameLayout.LayoutParams)detailAvaContent.getLayoutParams();
        paramsContent.topMargin = p.x * 2/100;
        paramsContent.bottomMargin = p.x * 8/100;
        paramsContent.leftMargin = p.x * 10/100;
        paramsContent.rightMargin = p.x * 10/100;

        LinearLayout.LayoutParams paramsTvPreview = (LinearLayout.LayoutParams)detailAvaTvPreview.getLayoutParams();
        paramsTvPreview.height = p.y * 3/100;

        LinearLayout.LayoutParams paramsName = (LinearLayout.LayoutParams)detailAvaName.getLayoutParams();
        paramsName.height = p.y * 5/100;

        LinearLayout.LayoutParams paramsBorderAva = (LinearLayout.LayoutParams)detailAvaBorderAva.getLayoutParams();
        paramsBorderAva.height = p.y * 32/100;

        FrameLayout.LayoutParams paramsPreview = (FrameLayout.LayoutParams)detailAvaPreview.getLayoutParams();
        // Width and height both use p.y, so the preview is square. With p.y at 1920 it is 384 by
        // 384 px, inside a border 1920*32/100 = 614 px tall.
        paramsPreview.height = p.y * 20/100;
        paramsPreview.width = p.y * 20/100;

        RelativeLayout.LayoutParams paramsSpinner = (RelativeLayout.LayoutParams)detailAvaSpinner.getLayoutParams();
        paramsSpinner.height = p.y * 5/100;

        LinearLayout.LayoutParams paramsBtn = (LinearLayout.LayoutParams)detailAvaBtn.getLayoutParams();
        paramsBtn.height = p.y * 7/100;
    } // end of set view size

    private void loadData(){
        // The loader stays visible until a callback below hides it. A response code other than 0
        // or 1, or a JSON parse error, leaves it on screen.
        loader.setVisibility(View.VISIBLE);
        // The body is built as a JSON string by concatenation: the mode comes from the mode_a43
        // resource, followed by the session values.
        params = "{\"mode\":\""+ ress.getString(R.string.mode_a43)
                +"\",\"sid\":\""+config.getSd()
                +"\",\"uid\":\""+userSession.getUsID()
                +"\",\"token\":\""+userSession.getUsTN()
                +"\",\"lang\":\""+config.getLang()+"\"}";

        Log.d(TAG, "loadData: mode : "+ress.getString(R.string.mode_a43));

        HttpPole.post(context, ress.getString(R.string.bau), params).
                responseHandler(new HttpPoleHandler() {
                    @Override
                    public void onPoleSuccess(String result) {
                        Log.d(TAG, "on get data success : "+result);
                        try {
                            final JSONObject obj = new JSONObject(result);
                            // The result code is read with optInt, so a missing key yields 0 and
                            // takes the failure branch.
                            switch (obj.optInt(ress.getString(R.string.arp_ress))){
                                case 0:
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            loader.setVisibility(View.GONE);
                                        }
                                    }, 500);
                                    Toast.makeText(activity, obj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT).show();
                                    // arp_ec -1 finishes the screen with HomeS.RELOG as the result
                                    // for the caller to handle; -2 opens OpenAppRate and keeps the
                                    // screen open.
                                    if (obj.optInt(ress.getString(R.string.arp_ec)) == -1){
                                        setResult(HomeS.RELOG);
                                        activity.finish();
                                        overridePendingTransition(0, R.anim.fade_out);
                                    }
                                    else if (obj.optInt(ress.getString(R.string.arp_ec)) == -2){
                                        OpenAppRate.open(activity);
                                    }
                                    break;
                                case 1:
                                    // ava.parse fills both avatar lists before the delayed
                                    // runnable reads them in initAct.
                                    ava.parse(obj);
                                    Log.d(TAG, "onPoleSuccess: list my ava  : "+ava.getListMyAvatars().size());
                                    Log.d(TAG, "onPoleSuccess: list all ava  : "+ava.getListAllAvatars().size());
                                    // The 500 ms delay keeps the loader up briefly. Then initAct
                                    // binds the grids and mergeToScroll moves the content into the
                                    // scroll view.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            loader.setVisibility(View.GONE);
                                            initAct();
                                            mergeToScroll();
                                        }
                                    }, 500);
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onPoleFailed(String error) {
                        // On a network failure the content is still moved into the scroll view,
                        // after 2000 ms, so the layout appears even without data.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loader.setVisibility(View.GONE);
                                mergeToScroll();
                            }
                        }, 2000);
                        Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                    }
                });
    } // end of loadData

    private void initAct(){
        // Adapters are created only on the first successful load. Later loads refresh the owned
        // grid through updateData, while the sale grid keeps the adapter it was given first.
        if (gvBuyAva.getAdapter() == null){
            adapterBuyAva = new AvAdapter(context, ava.getListAllAvatars(), p, config.getImgAUrl(), "all");
            gvBuyAva.setAdapter(adapterBuyAva);
            gvBuyAva.setOnItemClickListener(this);
        }

        if (gvMyAva.getAdapter() == null){
            adapterMyAva = new AvAdapter(context, ava.getListMyAvatars(), p, config.getImgAUrl(), "my");
            gvMyAva.setAdapter(adapterMyAva);
            gvMyAva.setOnItemClickListener(this);
        }
        else {
            adapterMyAva.updateData(ava.getListMyAvatars());
        }

        // An empty owned list swaps its grid for the noData text; an empty sale list only hides
        // its grid.
        if (adapterMyAva.getCount() > 0){
            noData.setVisibility(View.GONE);
            gvMyAva.setVisibility(View.VISIBLE);
        }
        else {
            gvMyAva.setVisibility(View.GONE);
            noData.setVisibility(View.VISIBLE);
        }

        if (adapterBuyAva.getCount() > 0){
            gvBuyAva.setVisibility(View.VISIBLE);
        }
        else {
            gvBuyAva.setVisibility(View.GONE);
        }
    } // end of init activity

    private void initDetailAva(String avaID, String avaNme, String opt){
        // The preview URL is the image base URL with the avatar id appended, the same base the
        // grid adapters receive.
        Ion.with(activity).load(config.getImgAUrl() + avaID).intoImageView(detailAvaPreview);
        detailAvaName.setText(avaNme);
        // Button text and spinner visibility are reset on every call, and the "my" branch below
        // overrides both.
        detailAvaBtn.setText("Buy Avatar");
        detailAvaLyoutSpinner.setVisibility(View.VISIBLE);

        // opt comes from onItemClick: "all" for the sale grid; any other value is handled as an
        // owned avatar.
        if (opt.equals("all")){
            isMyAv = false;
            params = "{\"mode\":\""+ ress.getString(R.string.mode_a44)
                    +"\",\"sid\":\""+config.getSd()
                    +"\",\"uid\":\""+userSession.getUsID()
                    +"\",\"token\":\""+userSession.getUsTN()
                    +"\",\"lang\":\""+config.getLang()
                    +"\",\"avatar_id\":\""+avaID+"\"}";

            Log.d(TAG, "initDetailAva: avatar_id : "+avaID);

            HttpPole.post(context, ress.getString(R.string.bau), params).
                    responseHandler(new HttpPoleHandler() {
                        @Override
                        public void onPoleSuccess(String result) {
                            Log.d(TAG, "on get data success : "+result);
                            try {
                                final JSONObject obj = new JSONObject(result);
                                switch (obj.optInt(ress.getString(R.string.arp_ress))){
                                    case 0:
                                        Toast.makeText(activity, obj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT).show();
                                        if (obj.optInt(ress.getString(R.string.arp_ec)) == -1){
                                            setResult(HomeS.RELOG);
                                            activity.finish();
                                            overridePendingTransition(0, R.anim.fade_out);
                                        }
                                        else if (obj.optInt(ress.getString(R.string.arp_ec)) == -2){
                                            OpenAppRate.open(activity);
                                        }
                                        break;
                                    case 1:
                                        // getJSONArray throws if the ava_prc key is missing, and
                                        // the catch below then leaves the spinner unchanged. On
                                        // success, parse refills categories and a new adapter is
                                        // set over the refilled list so the spinner shows the new
                                        // entries.
                                        detailAva.parse(obj.getJSONArray(ress.getString(R.string.ava_prc)), avaID);
                                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, categories);
                                        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                        detailAvaSpinner.setAdapter(dataAdapter);
                                        break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onPoleFailed(String error) {

                        }
                    });
        }
        else {
            // Owned avatars skip the request: only the id is stored for runActivateAva, the
            // spinner row is hidden and the overlay is shown here.
            isMyAv = true;
            detailAva.setId(avaID);
            detailAvaLyoutSpinner.setVisibility(View.GONE);
            detailAvaBtn.setText("Activate Avatar");
            detailAvaRoot.setVisibility(View.VISIBLE);
        }
    } // end of init detail ava

    /**
     * days is the string taken from the chosen price entry and is sent as is under the days key.
     */
    private void runBuyAva(String avaID, String days){
        loader.setVisibility(View.VISIBLE);
        params = "{\"mode\":\""+ ress.getString(R.string.mode_a45)
                +"\",\"sid\":\""+config.getSd()
                +"\",\"uid\":\""+userSession.getUsID()
                +"\",\"token\":\""+userSession.getUsTN()
                +"\",\"lang\":\""+config.getLang()
                +"\",\"avatar_id\":\""+avaID
                +"\",\"days\":\""+days+"\"}";

        Log.d(TAG, "runBuyAva: avatar_id : "+avaID+", days : "+days);

        HttpPole.post(context, ress.getString(R.string.bau), params).
                responseHandler(new HttpPoleHandler() {
                    @Override
                    public void onPoleSuccess(String result) {
                        Log.d(TAG, "on get data success : "+result);
                        try {
                            final JSONObject obj = new JSONObject(result);
                            switch (obj.optInt(ress.getString(R.string.arp_ress))){
                                case 0:
                                    // Unlike loadData, on code 0 the toast and the arp_ec checks
                                    // run inside the delayed runnable, after the loader hides.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            loader.setVisibility(View.GONE);
                                            Toast.makeText(activity, obj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT).show();
                                            if (obj.optInt(ress.getString(R.string.arp_ec)) == -1){
                                                setResult(HomeS.RELOG);
                                                activity.finish();
                                                overridePendingTransition(0, R.anim.fade_out);
                                            }
                                            else if (obj.optInt(ress.getString(R.string.arp_ec)) == -2){
                                                OpenAppRate.open(activity);
                                            }
                                        }
                                    }, 500);
                                    break;
                                case 1:
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            loader.setVisibility(View.GONE);
                                            detailAvaRoot.setVisibility(View.GONE);
                                            // The value under the gft_cn key is saved with setUsCN
                                            // before loadData refreshes both grids.
                                            userSession.setUsCN(obj.optString(ress.getString(R.string.gft_cn)));
                                            Toast.makeText(activity, obj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT).show();
                                            // loadData shows the loader again and, on success,
                                            // updates the owned grid through updateData.
                                            loadData();
                                        }
                                    }, 500);
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onPoleFailed(String error) {
                        // Failure calls mergeToScroll again. It detaches the content from the
                        // scroll view and adds it back, so the content stays in the scroll view.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loader.setVisibility(View.GONE);
                                mergeToScroll();
                            }
                        }, 2000);
                        Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                    }
                });
    } // end of run buy ava

    /**
     * Only the avatar id is sent, with the mode from mode_a46; no lease days are needed to
     * activate.
     */
    private void runActivateAva(String avaID){
        loader.setVisibility(View.VISIBLE);
        params = "{\"mode\":\""+ ress.getString(R.string.mode_a46)
                +"\",\"sid\":\""+config.getSd()
                +"\",\"uid\":\""+userSession.getUsID()
                +"\",\"token\":\""+userSession.getUsTN()
                +"\",\"lang\":\""+config.getLang()
                +"\",\"avatar_id\":\""+avaID+"\"}";

        Log.d(TAG, "runActivateAva: avatar_id : "+avaID);

        HttpPole.post(context, ress.getString(R.string.bau), params).
                responseHandler(new HttpPoleHandler() {
                    @Override
                    public void onPoleSuccess(String result) {
                        Log.d(TAG, "on get data success : "+result);
                        try {
                            final JSONObject obj = new JSONObject(result);
                            switch (obj.optInt(ress.getString(R.string.arp_ress))){
                                case 0:
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            loader.setVisibility(View.GONE);
                                            Toast.makeText(activity, obj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT).show();
                                            if (obj.optInt(ress.getString(R.string.arp_ec)) == -1){
                                                setResult(HomeS.RELOG);
                                                activity.finish();
                                                overridePendingTransition(0, R.anim.fade_out);
                                            }
                                            else if (obj.optInt(ress.getString(R.string.arp_ec)) == -2){
                                                OpenAppRate.open(activity);
                                            }
                                        }
                                    }, 500);
                                    break;
                                case 1:
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            loader.setVisibility(View.GONE);
                                            detailAvaRoot.setVisibility(View.GONE);
                                            Toast.makeText(activity, obj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT).show();
                                            // On success the overlay closes and the lists reload,
                                            // so the grids show the result of the activation.
                                            loadData();
                                        }
                                    }, 500);
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onPoleFailed(String error) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loader.setVisibility(View.GONE);
                                mergeToScroll();
                            }
                        }, 2000);
                        Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                    }
                });
    } // end of set activate ava

    private void back(){
        // The response handlers return 102 instead when arp_ec is -1.
        setResult(RESULT_CANCELED);
        // This is the normal exit; only the arp_ec -1 branches finish with a different result
        // code.
        finish();
        // Passing 0 as the enter animation and fade_out as the exit makes this screen fade out
        // while the screen underneath appears without animation.
        overridePendingTransition(0, R.anim.fade_out);
    } // end of back

    /**
     * addView throws if the view still has a parent, so the content is first removed from its
     * current parent. It is then added to the ScrollView at full width with wrap_content height
     * and made visible.
     */
    private void mergeToScroll(){
        ((ViewGroup)mainContaint.getParent()).removeView(mainContaint);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        scroll.addView(mainContaint, params);
        mainContaint.setVisibility(View.VISIBLE);
    } // end of merge to scroll

    /**
     * #################################################################
     * CLASS
     * #################################################################
     * */
    private class ClassDetailAva{

        /**
         * VAR
         * */
        String id;
        /**
         * days, text and price are set only on entries created by parse; the outer holder in
         * detailAva uses id and ListPrices.
         */
        String days;
        String text;
        String price;
        /**
         * One entry per lease option, in the order of the response array, which lines up with
         * spinner positions 1 and up.
         */
        ArrayList<ClassDetailAva> ListPrices;

        /**
         * CTR
         * */
        public ClassDetailAva(){

        } // end of ctr

        /**
         * SETTER / GETTER
         * */
        public void setId(String id){this.id = id;} // end of set id
        public String getId(){return id;} // end of get id
        public String getDays(){return days;} // end of get days
        public String getPrice(){return price;} // end of get price
        /**
         * Null until parse runs. onClick reads it only after a non-placeholder spinner choice, and
         * such choices exist only after parse has filled categories.
         */
        public ArrayList<ClassDetailAva> getListPrices(){return ListPrices;} // end of get list prices

        /**
         * ------------------------------------------------------------
         * PARSE DATA
         * ------------------------------------------------------------
         * */
        public void parse(JSONArray array, String idAva){
            // The price list and the shared categories are rebuilt together. As an inner class,
            // this writes the activity's categories and reads ress directly.
            ListPrices = new ArrayList<>();
            id = idAva;

            categories.clear();
            categories.add("Select lease time");

            for (int i=0; i< array.length(); i++){
                try {
                    JSONObject obj = array.getJSONObject(i);
                    ClassDetailAva item = new ClassDetailAva();
                    item.days = obj.optString(ress.getString(R.string.ava_dy));
                    item.price = obj.optString(ress.getString(R.string.ava_cn));
                    // Example: days "1" with price "10" gives "A days - 10 coins"; days "7" with
                    // price "50" gives "7 days - 50 coins".
                    if (item.days.equals("1")){
                        item.text = "A days - "+item.price+" coins";
                    }
                    else {
                        item.text = item.days+" days - "+item.price+" coins";
                    }
                    // Both adds come after getJSONObject, so an element it rejects is skipped in
                    // both lists, and spinner position n still maps to price entry n-1.
                    categories.add(item.text);
                    ListPrices.add(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } // end of for loop
        } // end of parse
    } // end of class Detail Ava
}
