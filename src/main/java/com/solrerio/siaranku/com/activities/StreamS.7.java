package com.solrerio.siaranku.com.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.priberio.player.widget.media.IjkVideoView;
import com.solrerio.siaranku.com.R;
import com.solrerio.siaranku.com.caches.SiarankuConfiguration;
import com.solrerio.siaranku.com.caches.SiarankuUser;
import com.solrerio.siaranku.com.interfaces.HttpPoleHandler;
import com.solrerio.siaranku.com.models.ClassRoom;
import com.solrerio.siaranku.com.models.ClassViewer;
import com.solrerio.siaranku.com.models.ClassVipListener;
import com.solrerio.siaranku.com.models.HttpPole;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Player screen for a broadcast room. It holds two players (Ijk for RTMP, VideoView as backup for
 * RTSP) and the host/viewer profile, VIP seat and sharing panels.
 */
public class StreamS extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        TextView.OnEditorActionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        IMediaPlayer.OnPreparedListener, IMediaPlayer.OnErrorListener, View.OnTouchListener,
        ViewPager.OnPageChangeListener {

    final String TAG = this.getClass().getSimpleName();
    Activity activity;
    SiarankuConfiguration config;
    SiarankuUser userSession;
    Context context;
    Resources ress;

    IjkVideoView vdPlayer;
    VideoView vdPlayerBu;
    RelativeLayout streamRoot;

    /**
     * Holds the body of the most recent request. Every request builder overwrites it, so the log
     * lines after a post show that request's body.
     */
    String params;

    VipData vplData;
    ClassRoom room;
    ClassViewer vwrClicked;
    HostProfile hostProfile;
    ClassVipListener vpl;
    boolean ifAddFriend;

    void followHost(){
        params = "{" +
                "\"mode\":\""+ress.getString(R.string.mode_a5)+"\","+
                "\""+ress.getString(R.string.conf_sid)+"\":\""+config.getSd()+"\","+
                "\"uid\":\""+userSession.getUsID()+"\","+
                "\"bc_id\":\""+room.getId()+"\", \"token\":\""+userSession.getUsTN()+"\"}";

        HttpPole.post(context,ress.getString(R.string.bau),params).responseHandler(new HttpPoleHandler() {
            @Override
            public void onPoleSuccess(String result) {
                Log.d(TAG, "onPoleSuccess: followHot : "+result);
                try {
                    JSONObject obj = new JSONObject(result);

                    // Only a result code of exactly 1 counts as success. Other codes, unparseable
                    // bodies and transport failures all leave the UI unchanged.
                    if (obj.optInt(ress.getString(R.string.arp_ress)) == 1){
                        ivPlus.setVisibility(View.GONE);
                        lyoutFollH.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPoleFailed(String error) {

            }
        });

        Log.d(TAG, "followHost: "+params);
    }

    void unFollowHost(){
        params = "{" +
                "\"mode\":\""+ress.getString(R.string.mode_a8)+"\","+
                "\""+ress.getString(R.string.conf_sid)+"\":\""+config.getSd()+"\","+
                "\"uid\":\""+userSession.getUsID()+"\","+
                "\"bc_id\":\""+room.getId()+"\", \"token\":\""+userSession.getUsTN()+"\"}";

        HttpPole.post(context,ress.getString(R.string.bau),params).responseHandler(new HttpPoleHandler() {
            @Override
            public void onPoleSuccess(String result) {
                Log.d(TAG, "onPoleSuccess: unfollowHost : "+result);
                try {
                    JSONObject obj = new JSONObject(result);

                    // On success the plus icon comes back and the panel closes. The button state
                    // itself is not touched here.
                    if (obj.optInt(ress.getString(R.string.arp_ress)) == 1){
                        ivPlus.setVisibility(View.VISIBLE);
                        lyoutFollH.setVisibility(View.GONE);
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

    void addFriend(String fuid){
        params = "{" +
                "\"mode\":\""+ress.getString(R.string.mode_a17)+"\","+
                "\""+ress.getString(R.string.conf_sid)+"\":\""+config.getSd()+"\","+
                "\"uid\":\""+userSession.getUsID()+"\","+
                "\"fuid_encode\":\""+fuid+"\", \"token\":\""+userSession.getUsTN()+"\", \"lang\":\""+config.getLang()+"\"}";

        HttpPole.post(context,ress.getString(R.string.bau),params).responseHandler(new HttpPoleHandler() {
            @Override
            public void onPoleSuccess(String result) {
                Log.d(TAG, "onPoleSuccess: followHot : "+result);
                try {
                    JSONObject obj = new JSONObject(result);

                    // On a non-1 code the server's description text is shown to the user as a
                    // toast.
                    if (obj.optInt(ress.getString(R.string.arp_ress)) == 1){
                        lyoutFollH.setVisibility(View.GONE);
                    }else{
                        Toast.makeText(activity,obj.optString(ress.getString(R.string.arp_dcn)),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPoleFailed(String error) {

            }
        });

        Log.d(TAG, "followHost: "+params);
    }

    void unFriend(String fuid){
        params = "{" +
                "\"mode\":\""+ress.getString(R.string.mode_a18)+"\","+
                "\""+ress.getString(R.string.conf_sid)+"\":\""+config.getSd()+"\","+
                "\"uid\":\""+userSession.getUsID()+"\","+
                "\"fuid_encode\":\""+fuid+"\", \"token\":\""+userSession.getUsTN()+"\", \"lang\":\""+config.getLang()+"\"}";

        HttpPole.post(context,ress.getString(R.string.bau),params).responseHandler(new HttpPoleHandler() {
            @Override
            public void onPoleSuccess(String result) {
                Log.d(TAG, "onPoleSuccess: unfollowHost : "+result);
                try {
                    JSONObject obj = new JSONObject(result);

                    if (obj.optInt(ress.getString(R.string.arp_ress)) == 1){
                        lyoutFollH.setVisibility(View.GONE);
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


    TextView tvNFollFans;

    TextView tvNFolLFollowing;

    TextView tvNFollGd;

    TextView tvFollNme;

    ImageView ivFollH;

    ImageView ivFollLvl;

    TextView btnFollH;

    ImageView ivPlus;

    RelativeLayout lyoutFollH;

    /**
     * Fills the profile panel from hostProfile. opt selects between the host (follow) and friend
     * (add friend) forms.
     */
    void showFFLyt(String opt){

        loadImgLvl(config.getImgLUrl()+hostProfile.getLvl(), ivFollLvl);

        // Removes every space, not just the leading and trailing ones.
        tvFollNme.setText(hostProfile.getName().replace(" ",""));
        tvNFollGd.setText(hostProfile.getIncme());
        tvNFollFans.setText(hostProfile.getFan());
        tvNFolLFollowing.setText(hostProfile.getFoll());
        // Only "host" and "friend" change the button and ifAddFriend. Any other value just fills
        // the texts and opens the panel, leaving the button as it was.
        if (opt.equals("host")){
            ifAddFriend = false;
            loadImg(config.getImgBcUrl()+hostProfile.getPic(), ivFollH);

            if (hostProfile.isFollow()){
                btnFollH.setText("Unfollow");
                btnFollH.setTextColor(ContextCompat.getColor(context, R.color.white));
                btnFollH.setBackgroundResource(R.drawable.drw_bg_btn_unfollow_h);
            }else{
                btnFollH.setText("+ Follow");
                btnFollH.setTextColor(ContextCompat.getColor(context, R.color.black));
                btnFollH.setBackgroundResource(R.drawable.drw_bg_btn_follow_h);
            }

            btnFollH.setVisibility(View.VISIBLE);
        }else if (opt.equals("friend")){
            ifAddFriend = true;
            loadImgUsr(config.getImgUsUrl()+hostProfile.getPic(), ivFollH);

            // Needs vwrClicked to be set first. The button is hidden when the clicked viewer is
            // the room owner. INVISIBLE keeps its space, so the panel layout does not shift.
            if (vwrClicked.getId().equals(room.getUsrIdEc())){
                btnFollH.setVisibility(View.INVISIBLE);
            }else{
                if (hostProfile.isFollow()){
                    btnFollH.setText("Unfriend");
                    btnFollH.setTextColor(ContextCompat.getColor(context, R.color.white));
                    btnFollH.setBackgroundResource(R.drawable.drw_bg_btn_unfollow_h);
                }else{
                    btnFollH.setText("+ AddFriend");
                    btnFollH.setTextColor(ContextCompat.getColor(context, R.color.black));
                    btnFollH.setBackgroundResource(R.drawable.drw_bg_btn_follow_h);
                }
                btnFollH.setVisibility(View.VISIBLE);
            }

        }

        lyoutFollH.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the profile panel for a viewer from the viewer list. Income, fan and following counts
     * are not available here and show as "0".
     */
    void showFFLyt(ClassViewer viewer){

        ifAddFriend = true;
        // Reuses hostProfile to hold the viewer's follow state, which overwrites the host's flag
        // until the host panel is filled again.
        hostProfile.setFollow(false);
        loadImg(config.getImgUsUrl()+viewer.getPc(), ivFollH);

        loadImgLvl(config.getImgLUrl()+viewer.getLvlPc(), ivFollLvl);

        tvFollNme.setText(viewer.getName().replace(" ",""));
        tvNFollGd.setText("0");
        tvNFollFans.setText("0");
        tvNFolLFollowing.setText("0");

        // Always takes the "+ AddFriend" branch, because the follow flag was cleared just above.
        if (hostProfile.isFollow()){
            btnFollH.setText("Unfriend");
            btnFollH.setTextColor(ContextCompat.getColor(context, R.color.white));
            btnFollH.setBackgroundResource(R.drawable.drw_bg_btn_unfollow_h);
        }else{
            btnFollH.setText("+ AddFriend");
            btnFollH.setTextColor(ContextCompat.getColor(context, R.color.black));
            btnFollH.setBackgroundResource(R.drawable.drw_bg_btn_follow_h);
        }

        btnFollH.setVisibility(View.VISIBLE);
        lyoutFollH.setVisibility(View.VISIBLE);
    }

    /**
     * Puts the button into the not-following state and records follow as false.
     */
    void followHostUI(){
        btnFollH.setText("+ Follow");
        btnFollH.setTextColor(ContextCompat.getColor(context, R.color.black));
        btnFollH.setBackgroundResource(R.drawable.drw_bg_btn_follow_h);
        ivPlus.setVisibility(View.VISIBLE);
        hostProfile.setFollow(false);
    }

    /**
     * Puts the button into the following state, hides the plus icon and records follow as true.
     */
    void unfollowHostUI(){
        btnFollH.setText("Unfollow");
        btnFollH.setTextColor(ContextCompat.getColor(context, R.color.white));
        btnFollH.setBackgroundResource(R.drawable.drw_bg_btn_unfollow_h);
        ivPlus.setVisibility(View.GONE);
        hostProfile.setFollow(true);
    }

    /**
     * Puts the button back into the add-friend state and records follow as false.
     */
    void addFriendUi(){
        btnFollH.setText("+ AddFriend");
        btnFollH.setTextColor(ContextCompat.getColor(context, R.color.black));
        btnFollH.setBackgroundResource(R.drawable.drw_bg_btn_follow_h);
        hostProfile.setFollow(false);
    }


    /**
     * Asks the server about the VIP seat at pos. On success it fills vplData and opens the
     * matching VIP panel.
     */
    void initVplLyout(String pos){
        params = "{"+
                "\"mode\":\""+ress.getString(R.string.mode_a9)+"\","+
                "\"sid\":\""+config.getSd()+"\","+
                "\"uid\":\""+userSession.getUsID()+"\","+
                "\"token\":\""+userSession.getUsTN()+"\","+
                "\"bc_id\":\""+room.getId()+"\","+
                "\"pos\":\""+pos+"\","+
                "\"lang\":\""+config.getLang()+"\"}";
        HttpPole.post(context, ress.getString(R.string.bau), params).responseHandler(new HttpPoleHandler() {
            @Override
            public void onPoleSuccess(String result) {
                Log.d(TAG, "onPoleSuccess: get hotseat data : "+result);
                try {
                    JSONObject obj = new JSONObject(result);

                    if (obj.optInt(ress.getString(R.string.arp_ress)) == 1){
                        // getJSONObject throws if the VIP object is missing. The catch below
                        // swallows that, so no panel is shown.
                        JSONObject vpl = obj.getJSONObject(ress.getString(R.string.vp_obj));
                        vplData.setName(vpl.optString(ress.getString(R.string.vp_nme)));
                        vplData.setPic(vpl.optString(ress.getString(R.string.vp_pc)));
                        vplData.setLvl(vpl.optString(ress.getString(R.string.vp_rk)));
                        vplData.setNx_rnk(vpl.optString(ress.getString(R.string.vp_nx_rk_desc)));
                        vplData.setPrc(vpl.optString(ress.getString(R.string.vp_nx_prc)));
                        // pos is stored as passed in, not taken from the response.
                        vplData.setPos(pos);

                        showTakeVip();
                    }else{
                        Toast.makeText(activity,obj.optString(ress.getString(R.string.arp_dcn)),Toast.LENGTH_SHORT).show();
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


    TextView tvTakeVpPrc;

    TextView tvTakeVpSbTtl;

    TextView tvTakeVpTtl;

    ImageView ivBuyVip;


    TextView btnTakeVip;

    FrameLayout lyoutGetVipRoot;

    void showTakeVip(){

        // An empty VIP name means the seat is free, so the panel offers a purchase. A different
        // name offers to take the seat over. When the name matches the current user's name,
        // nothing is shown.
        if (vplData.getName().equals("")){
            loadImgVpl(config.getImgUsUrl()+vplData.getPic(), ivBuyVip);
            tvTakeVpTtl.setText("V.I.P Deal");
            tvTakeVpTtl.setTextColor(ContextCompat.getColor(context, R.color.title_vpl));
            tvTakeVpSbTtl.setText("Beli V.I.P untuk meningkatkan eksis mu");
            tvTakeVpPrc.setText(vplData.getPrc());
            btnTakeVip.setText("BELI VIP");
            lyoutGetVipRoot.setVisibility(View.VISIBLE);
        }else if (!vplData.getName().equals(userSession.getUsNM())){
            loadImgVpl(config.getImgUsUrl()+vplData.getPic(), ivBuyVip);
            tvTakeVpTtl.setText("Ambil V.I.P");
            tvTakeVpTtl.setTextColor(ContextCompat.getColor(context, R.color.title_vpl_fill));
            tvTakeVpSbTtl.setText("Rebut V.I.P ini dari "+vplData.getName());
            tvTakeVpPrc.setText(vplData.getPrc());
            btnTakeVip.setText("AMBIL VIP");
            lyoutGetVipRoot.setVisibility(View.VISIBLE);
        }
    }


    ////////////////////////////////////// RTMP
    private boolean isBackUpMode;

    /**
     * Backup mode plays the RTSP address on the stock VideoView. Otherwise the RTMP address goes
     * to the Ijk player. Only the source is set; playback is not started here.
     */
    void toogleVidType(){
        if (isBackUpMode){
            Log.d(TAG, "toogleVidType: " +
                    ""+room.getsRtsp());
            Log.d(TAG, "toogleVidType: " +
                    ""+room.getsRtmp());
            vdPlayerBu.setVideoPath(room.getsRtsp());
        }else{
            Log.d(TAG, "toogleVidType: " +
                    ""+room.getsRtsp());
            Log.d(TAG, "toogleVidType: " +
                    ""+room.getsRtmp());
            vdPlayer.setVideoURI(Uri.parse(room.getsRtmp()));
        }
    }


    ////////////////////////////// SHARE SOCIAL MEDIA
    private void shareRoom(){
        Log.d("siaranAct", room.getShrTxt());

        Intent shareSiaran = new Intent(Intent.ACTION_SEND);
        shareSiaran.putExtra(Intent.EXTRA_TEXT, room.getShrTxt());
        shareSiaran.setType("text/plain");

        // Request code 1001 identifies this chooser's result in onActivityResult.
        startActivityForResult(Intent.createChooser(shareSiaran,"Berbagi menggunakan..."),1001);
    }

    File file;

    /**
     * Returns null when the image is not a BitmapDrawable or writing the file fails.
     */
    public Uri getLocalBitmapUri(ImageView imageView) {
        // Extract Bitmap from ImageView drawable
        Drawable drawable = imageView.getDrawable();
        Bitmap bmp = null;
        if (drawable instanceof BitmapDrawable){
            bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
            if (bmp == null){
                Log.d(TAG, "getLocalBitmapUri: bmp null");
            }else{
                Log.d(TAG, "getLocalBitmapUri: bmp not null");
            }
        } else {
            return null;
        }
        // Store image in the app's internal files directory
        Uri bmpUri = null;
        try {
            // The timestamp makes each call write a new file. Earlier files are not removed here,
            // and the field keeps only the latest one.
            file =  new File(activity.getFilesDir().getPath(), "share_image_" + System.currentTimeMillis() + ".png");
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 90 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }


    ///////////////////////////////////// RATING SPEED
    TextView btnSpdD;

    TextView btnSpdW;

    TextView btnSpdM;

    TextView btnSpdA;

    /**
     * Resets all four period buttons to the neutral colour, so the caller only needs to highlight
     * the selected one.
     */
    private void deselectSpd(){
        btnSpdD.setTextColor(ContextCompat.getColor(activity,R.color.text_status));
        btnSpdW.setTextColor(ContextCompat.getColor(activity,R.color.text_status));
        btnSpdM.setTextColor(ContextCompat.getColor(activity,R.color.text_status));
        btnSpdA.setTextColor(ContextCompat.getColor(activity,R.color.text_status));
    }

    ///////////////////////////////////// KEYBOARD CONTROLLER
    private void openKeyboard(){
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // This toggles, so calling it while the keyboard is open hides it. SHOW_FORCED keeps the
        // keyboard up until it is hidden explicitly.
        inputMethodManager.toggleSoftInputFromWindow(streamRoot.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
    }

    private void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        // Without a focused view there is no window token, so nothing is hidden.
        if (activity.getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

}
