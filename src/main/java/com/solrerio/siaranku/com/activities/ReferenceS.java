/*
 * Runs a screen for referral IDs: it shows the user's own referral ID, lets them request one if
 * they have none, and lets them submit a friend's ID once. onCreate binds the views, sets fonts
 * and sizes, then calls runLoadRefID, whose reply decides which buttons and boxes are visible.
 * Each of the three request methods builds the same JSON base from SiarankuConfiguration,
 * SiarankuUser and the device ID passed through Encrypt.encrypt, posts it with HttpPole, and reads
 * the reply's status code. Status 0 shows the reply message and may end the screen or open
 * OpenAppRate, status 1 updates the views, and any reply is applied after a short delay through
 * the shared handler.
 */
package com.solrerio.siaranku.com.activities;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.ion.Ion;
import com.solrerio.siaranku.com.R;
import com.solrerio.siaranku.com.caches.SiarankuConfiguration;
import com.solrerio.siaranku.com.caches.SiarankuUser;
import com.solrerio.siaranku.com.interfaces.HttpPoleHandler;
import com.solrerio.siaranku.com.models.ClassDictionary;
import com.solrerio.siaranku.com.models.Encrypt;
import com.solrerio.siaranku.com.models.FontBank;
import com.solrerio.siaranku.com.models.HttpPole;
import com.solrerio.siaranku.com.models.OpenAppRate;
import com.solrerio.siaranku.com.models.SizeScreen;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that a single onClick serves the back button, both action
 * buttons and the loader overlay, switching on the view id.
 */
public class ReferenceS extends AppCompatActivity implements View.OnClickListener {

     RelativeLayout lyoutToolbar;
     Context context;
     ImageButton btnBack;
     TextView titleToolbar, refIDTvMyRefID,
          refIDTvMyRefIDText,
          refIDNoteText,
          friendRefIDTvMyRefID,
          friendRefIDTvMyRefIDText;
     Activity activity;
     Resources ress;
     EditText refIdEd, friendRefIdEd;
     Button refIdBtn, friendRefIdBtn;
     /**
      * loader is one full overlay shared by all three requests: each request shows it before
      * posting, and each reply path that is handled hides it again.
      */
     RelativeLayout loader,refIdLayout,friendRefIdLayout;
     ImageView ivLoader;
     Point p;
     Handler handler;
     Runnable dismissLoader;
     /**
      * getSimpleName() on this class gives "ReferenceS", so every log line from this screen
      * carries that tag.
      */
     final String TAG = getClass().getSimpleName();
     SiarankuConfiguration config;
     SiarankuUser userSession;
     /**
      * imei and params are overwritten by each request method just before posting, so they only
      * ever hold the values of the latest request.
      */
     String imei="", params;
     LinearLayout refIDBorderGetRefID, friendRefIBorderGetRefID;
     /**
      * dics stays null unless the starting intent carries extras.
      */
     ClassDictionary dics;
     
     @Override
     protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.activity_reference_s);
          
          activity = this;
          // The application context is used for resources, the caches and the HTTP call, while
          // Toasts, the keyboard and the telephony service go through the activity itself.
          context = activity.getApplicationContext();
          ress = context.getResources();
          config = new SiarankuConfiguration(context);
          userSession = new SiarankuUser(context);
          
          // The Handler is created in onCreate, so it is tied to the main thread's looper and the
          // delayed reply runnables run there, where touching views is allowed.
          handler = new Handler();
          dismissLoader = new Runnable() {
               @Override
          public void run() {
               loader.setVisibility(View.GONE);
          }
     };
          
          // getSerializableExtra is read only when extras exist, and the cast expects a
          // ClassDictionary under that resource key; a different stored type would throw
          // ClassCastException.
          if (getIntent().getExtras()!=null)
          {
               dics = (ClassDictionary) getIntent().getSerializableExtra(ress.getString(R.string.pass_dcs));
          }
          
          btnBack = (ImageButton)findViewById(R.id.refID_btn_bck);
          lyoutToolbar = (RelativeLayout) findViewById(R.id.refID_toolbar);
          titleToolbar = (TextView)findViewById(R.id.changNM_tv_header);
          
          btnBack.setOnClickListener(this);
          
          loader = (RelativeLayout) findViewById(R.id.loader_root);
          ivLoader = (ImageView) findViewById(R.id.loader_img);
          // The loader gets this click listener even though onClick ignores its id, because a
          // clickable view consumes taps and so keeps them from reaching the buttons beneath while
          // a request runs.
          loader.setOnClickListener(this);
          
          refIdBtn = (Button) findViewById(R.id.refID_btn);
          refIdLayout = (RelativeLayout) findViewById(R.id.refID_lyout_ed_ref);
          refIDNoteText = (TextView) findViewById(R.id.refID_tv_note_refid);
          refIDBorderGetRefID = (LinearLayout) findViewById(R.id.refID_lyout_get_refID);
          refIDTvMyRefID = (TextView) findViewById(R.id.refID_tv_my_refID);
          refIDTvMyRefIDText = (TextView) findViewById(R.id.refID_tv_ref);
          refIdEd = (EditText) findViewById(R.id.refID_ed_ref);
          
          refIdBtn.setOnClickListener(this);
          
          friendRefIdBtn = (Button) findViewById(R.id.refID_btn2);
          friendRefIdLayout = (RelativeLayout) findViewById(R.id.refID_lyout_ed_ref_friend);
          friendRefIBorderGetRefID = (LinearLayout) findViewById(R.id.refID_lyout_claim_bonus);
          friendRefIDTvMyRefID = (TextView) findViewById(R.id.refID_tv_friend_refID);
          friendRefIDTvMyRefIDText = (TextView) findViewById(R.id.refID_tv_ref_friend);
          friendRefIdEd = (EditText) findViewById(R.id.refID_ed_ref_friend);
          
          friendRefIdBtn.setOnClickListener(this);
          

          // Titles, the two edit fields and the ID texts use the fnt_rbt_b face, while the note
          // and the two label texts use fnt_rbt_r; each call asks FontBank again instead of
          // reusing one Typeface.
          titleToolbar.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_b)));
          refIdEd.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_b)));
          friendRefIdEd.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_b)));
          refIDNoteText.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_r)));
          refIDTvMyRefID.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_r)));
          friendRefIDTvMyRefID.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_r)));
          refIDTvMyRefIDText.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_b)));
          friendRefIDTvMyRefIDText.setTypeface(FontBank.getRbt(context,ress.getString(R.string.fnt_rbt_b)));

          // setTextFromDics fills the note text, setViewSize resizes views, and runLoadRefID
          // starts the first request with the loader shown.
          initLoader();
          setTextFromDics();
          setViewSize();
          runLoadRefID();
     }
     
     @Override
     public void onBackPressed() {
          back();
     }
     
     @Override
     public void onClick(View v) {
          switch (v.getId()) {
               case R.id.refID_btn_bck:
                    hideSoftKeyboard(activity);
                    back();
                    break;
               case R.id.refID_btn:
                    hideSoftKeyboard(activity);
                    runGetRefID();
                    break;
               case R.id.refID_btn2:
                    hideSoftKeyboard(activity);
                    // The friend ID is whatever is in the edit field at the moment of the tap, and
                    // an empty field is still sent, as "".
                    runSubmitRefID(friendRefIdEd.getText().toString());
                    break;
               default:
                    break;
          }
     }
     
     private  void initLoader() {
          // Ion loads the GIF from the app's assets folder into ivLoader once; showing or hiding
          // the loader later does not reload it.
          Ion.with(activity)
               .load("file:///android_asset/loader.gif")
               .intoImageView(ivLoader);
     }
     
     private void setTextFromDics() {
          // Builds the note as "note : " on its own line, followed by the three step strings
          // joined with no separator, so any spacing between steps has to be inside the strings
          // themselves.
          refIDNoteText.setText("note : \n"+ress.getString(R.string.ref_step1)+ress.getString(R.string.ref_step2)+ress.getString(R.string.ref_step3));
     }
     
     /**
      * Sizes are taken as whole percentages of the point from SizeScreen.get, and integer division
      * truncates. With x = 1080 and y = 1920: edMargin = 4320/100 = 43, tvheight = 64, cntMargin =
      * 21, height = 115, the toolbar height is 129 and the loader image is 432 by 432.
      */
     private void setViewSize() {
          p = SizeScreen.get(context);
          // edMargin is both the outer margin and the inner padding of the two bordered boxes,
          // while cntMargin is the gap beside the texts and above the buttons.
          int edMargin = (p.x * 4) / 100;
          int tvheight = (p.x * 6) / 100;
          int cntMargin = (p.x * 2) / 100;
          int height = (p.y * 6) / 100;
          
          // The objects from getLayoutParams are changed in place, with no call to
          // setLayoutParams, and this runs in onCreate before the views are first laid out. Each
          // cast fixes the type of the parent in the layout file: a view moved into a different
          // parent type would throw ClassCastException here.
          LinearLayout.LayoutParams paramsToolbar = (LinearLayout.LayoutParams) lyoutToolbar.getLayoutParams();
          paramsToolbar.height = (p.x * 12) / 100;
          
          RelativeLayout.LayoutParams paramsIvLoader = (RelativeLayout.LayoutParams) ivLoader.getLayoutParams();
          paramsIvLoader.width = (p.x * 40) / 100;
          paramsIvLoader.height = (p.x * 40) / 100;
          
          LinearLayout.LayoutParams paramsBorderMyRef = (LinearLayout.LayoutParams)refIDBorderGetRefID.getLayoutParams();
          paramsBorderMyRef.topMargin = edMargin;
          paramsBorderMyRef.bottomMargin = edMargin;
          paramsBorderMyRef.leftMargin = edMargin;
          paramsBorderMyRef.rightMargin = edMargin;
          refIDBorderGetRefID.setPadding(edMargin,edMargin,edMargin,edMargin);
          
          LinearLayout.LayoutParams paramsTvRef = (LinearLayout.LayoutParams)refIDTvMyRefID.getLayoutParams();
          paramsTvRef.height = tvheight;
          
          RelativeLayout.LayoutParams paramsTvRefText = (RelativeLayout.LayoutParams)refIDTvMyRefIDText.getLayoutParams();
          paramsTvRefText.leftMargin = cntMargin;
          
          LinearLayout.LayoutParams paramsRefEdlyout = (LinearLayout.LayoutParams)refIdLayout.getLayoutParams();
          paramsRefEdlyout.height = height;
          
          RelativeLayout.LayoutParams paramsRefEd = (RelativeLayout.LayoutParams)refIdEd.getLayoutParams();
          paramsRefEd.leftMargin = cntMargin;
          
          LinearLayout.LayoutParams paramsRefBtn = (LinearLayout.LayoutParams)refIdBtn.getLayoutParams();
          paramsRefBtn.height = height;
          paramsRefBtn.topMargin = cntMargin ;
          
          // The friend box gets no top margin, unlike the first box, so the first box's bottom
          // margin of edMargin is the only gap between the two.
          LinearLayout.LayoutParams paramsBorderMyRef2 = (LinearLayout.LayoutParams)friendRefIBorderGetRefID.getLayoutParams();
          paramsBorderMyRef2.bottomMargin = edMargin;
          paramsBorderMyRef2.leftMargin = edMargin;
          paramsBorderMyRef2.rightMargin = edMargin;
          friendRefIBorderGetRefID.setPadding(edMargin,edMargin,edMargin,edMargin);
          
          LinearLayout.LayoutParams paramsTvRef2 = (LinearLayout.LayoutParams)friendRefIDTvMyRefID.getLayoutParams();
          paramsTvRef2.height = tvheight;
          
          RelativeLayout.LayoutParams paramsTvRefText2 = (RelativeLayout.LayoutParams)friendRefIDTvMyRefIDText.getLayoutParams();
          paramsTvRefText2.leftMargin = cntMargin;
          
          LinearLayout.LayoutParams paramsRefEdlyout2 = (LinearLayout.LayoutParams)friendRefIdLayout.getLayoutParams();
          paramsRefEdlyout2.height = height;
          
          RelativeLayout.LayoutParams paramsRefEd2 = (RelativeLayout.LayoutParams)friendRefIdEd.getLayoutParams();
          paramsRefEd2.leftMargin = cntMargin;
          
          LinearLayout.LayoutParams paramsRefBtn2 = (LinearLayout.LayoutParams)friendRefIdBtn.getLayoutParams();
          paramsRefBtn2.height = height;
          paramsRefBtn2.topMargin = cntMargin ;
     }
     
     /**
      * Loads the current state for mode_a48 and, on success, shows the user's own ID and decides
      * whether the request button and the friend box are needed. This is the one request sent
      * without a tap.
      */
     private void runLoadRefID() {
          loader.setVisibility(View.VISIBLE);
          TelephonyManager telponMan = (TelephonyManager) activity
               .getSystemService(Context.TELEPHONY_SERVICE);
          // getDeviceId is read again on each request rather than once and kept.
          imei = telponMan.getDeviceId();
          
          
          // The body is a JSON object built by string joining, with keys mode, sid, uid, token,
          // lang and imei. Only the imei value goes through Encrypt.encrypt, with two string
          // resources as its further arguments.
          params = "{\"mode\":\"" + ress.getString(R.string.mode_a48) + "\","
               + "\"sid\":\"" + config.getSd() + "\","
               + "\"uid\":\"" + userSession.getUsID() + "\","
               + "\"token\":\"" + userSession.getUsTN() + "\","
               + "\"lang\":\"" + config.getLang() + "\", "
               + "\"imei\":\"" + Encrypt.encrypt(imei, ress.getString(R.string.scrKyAes), ress.getString(R.string.ivKyAes)) + "\"}";
          
          Log.d(TAG, "runGetRefID: mode : " + ress.getString(R.string.mode_a48));
          
          // HttpPole posts to the URL in the bau resource, and the anonymous HttpPoleHandler
          // receives either the raw reply text or an error string.
          HttpPole.post(context, ress.getString(R.string.bau), params)
               .responseHandler(new HttpPoleHandler() {
                    @Override
                    public void onPoleSuccess(String result) {
                         Log.d(TAG, "on get data success : " + result);
                         
                         try {
                              final JSONObject obj = new JSONObject(result);
                              // optInt returns 0 when the status key is missing or is not a
                              // number, so a reply without it takes the same path as an explicit
                              // failure, case 0. Any other value, such as 2, falls into default,
                              // where no branch runs.
                              switch (obj.optInt(ress.getString(R.string.arp_ress))) {
                                   case 0:
                                        // Each handled reply is applied after a 500 ms delay
                                        // through the handler, so the loader stays on screen for
                                        // at least that long after the reply arrives.
                                        handler.postDelayed(new Runnable() {
                                             @Override
                                             public void run() {
                                                  loader.setVisibility(View.GONE);
                                                  Toast.makeText(activity, obj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT).show();
                                                  // Error code -1 ends this screen with HomeS.RELOG as
                                                  // its result, which hands the next step to the
                                                  // caller; -2 opens OpenAppRate and leaves the screen
                                                  // open. A missing code reads as 0, so after the
                                                  // message nothing else happens.
                                                  if (obj.optInt(ress.getString(R.string.arp_ec)) == -1) {
                                                       setResult(HomeS.RELOG);
                                                       activity.finish();
                                                       overridePendingTransition(0, R.anim.fade_out);
                                                  } else if (obj.optInt(ress.getString(R.string.arp_ec)) == -2){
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
                                                  // optString returns "" for a missing key, so a reply
                                                  // without these fields is treated as having no ID
                                                  // and no friend ID.
                                                  String refId = obj.optString(ress.getString(R.string.ref_refid));
                                                  String friendRefId = obj.optString(ress.getString(R.string.ref_fren_refid));

                                                  // The request button is shown only while the user
                                                  // has no ID; once an ID exists it is hidden and the
                                                  // ID text is shown disabled.
                                                  if (refId.equals(""))
                                                       refIdBtn.setVisibility(View.VISIBLE);
                                                  else
                                                       refIdBtn.setVisibility(View.GONE);
                                                  refIDTvMyRefIDText.setText(refId);
                                                  refIDTvMyRefIDText.setEnabled(false);
          
                                                  // With no friend ID the friend box is opened with
                                                  // the edit field visible and the ID text hidden;
                                                  // once a friend ID exists the whole box is hidden,
                                                  // so submitting happens at most once per saved
                                                  // state.
                                                  if (friendRefId.equals(""))
                                                  {
                                                       friendRefIDTvMyRefIDText.setVisibility(View.GONE);
                                                       friendRefIdEd.setVisibility(View.VISIBLE);
                                                       friendRefIBorderGetRefID.setVisibility(View.VISIBLE);
                                                  }
                                                  else
                                                       friendRefIBorderGetRefID.setVisibility(View.GONE);
          
                                                  // The ID kept in the session comes from the lg_ref
                                                  // key, not from ref_refid, the key used for the text
                                                  // above.
                                                  userSession.setUsRefID(obj.optString(ress.getString(R.string.lg_ref)));
                                                  // The user's own box is made visible only here,
                                                  // after a successful load, so on failure or a status
                                                  // of 0 it stays in whatever visibility the layout
                                                  // gives it.
                                                  refIDBorderGetRefID.setVisibility(View.VISIBLE);
                                             }
                                        }, 500);
                                        break;
                                   default:
                                        break;
                              }
                         } catch (JSONException e) {
                              e.printStackTrace();
                              // An unreadable reply still closes the loader.
                              loader.setVisibility(View.GONE);
                         }
                    }
                    
                    @Override
                    public void onPoleFailed(final String error) {
                         // On failure the loader stays on screen for 2000 ms before the error
                         // string is shown, four times the delay of a handled reply.
                         handler.postDelayed(new Runnable() {
                              @Override
                              public void run() {
                                   loader.setVisibility(View.GONE);
                                   Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                              }
                         }, 2000);
                    }
               });
     }
     
     /**
      * Requests an ID for the user with mode_a49; the body has the same fields as in runLoadRefID,
      * and only the mode differs.
      */
     private void runGetRefID() {
          loader.setVisibility(View.VISIBLE);
          TelephonyManager telponMan = (TelephonyManager) activity
               .getSystemService(Context.TELEPHONY_SERVICE);
          imei = telponMan.getDeviceId();
          
          
          params = "{\"mode\":\"" + ress.getString(R.string.mode_a49) + "\","
               + "\"sid\":\"" + config.getSd() + "\","
               + "\"uid\":\"" + userSession.getUsID() + "\","
               + "\"token\":\"" + userSession.getUsTN() + "\","
               + "\"lang\":\"" + config.getLang() + "\", "
               + "\"imei\":\"" + Encrypt.encrypt(imei, ress.getString(R.string.scrKyAes), ress.getString(R.string.ivKyAes)) + "\"}";
          
          Log.d(TAG, "runGetRefID: mode : " + ress.getString(R.string.mode_a49));
          
          HttpPole.post(context, ress.getString(R.string.bau), params)
               .responseHandler(new HttpPoleHandler() {
                    @Override
                    public void onPoleSuccess(String result) {
                         Log.d(TAG, "on get data success : " + result);
                         
                         try {
                              final JSONObject obj = new JSONObject(result);
                              // Status handling matches runLoadRefID: 0 shows the message and
                              // checks error codes -1 and -2, while 1 fills in the new ID.
                              switch (obj.optInt(ress.getString(R.string.arp_ress))) {
                                   case 0:
                                        handler.postDelayed(new Runnable() {
                                             @Override
                                             public void run() {
                                                  loader.setVisibility(View.GONE);
                                                  Toast.makeText(activity, obj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT).show();
                                                  if (obj.optInt(ress.getString(R.string.arp_ec)) == -1) {
                                                       setResult(HomeS.RELOG);
                                                       activity.finish();
                                                       overridePendingTransition(0, R.anim.fade_out);
                                                  } else if (obj.optInt(ress.getString(R.string.arp_ec)) == -2){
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
                                                  // The new ID is read from ref_refid both for the
                                                  // text and, two lines below, for the session, so
                                                  // this screen and SiarankuUser agree afterwards.
                                                  refIDTvMyRefIDText.setText(obj.optString(ress.getString(R.string.ref_refid)));
                                                  refIDTvMyRefIDText.setEnabled(false);
                                                  Toast.makeText(activity, obj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT).show();
                                                  userSession.setUsRefID(obj.optString(ress.getString(R.string.ref_refid)));
                                                  // Hiding the button after success prevents a second
                                                  // request from this screen; a later runLoadRefID
                                                  // would keep it hidden too, because the ID is no
                                                  // longer "".
                                                  refIdBtn.setVisibility(View.GONE);
                                             }
                                        }, 500);
                                        break;
                                   default:
                                        break;
                              }
                         } catch (JSONException e) {
                              e.printStackTrace();
                              // An unreadable reply still closes the loader.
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
                         }, 2000);
                    }
               });
     }
     
     
     /**
      * Submits a friend's referral ID with mode_a47, adding a ref_id field to the same base body.
      */
     private void runSubmitRefID(String refID) {
          loader.setVisibility(View.VISIBLE);
          TelephonyManager telponMan = (TelephonyManager) activity
               .getSystemService(Context.TELEPHONY_SERVICE);
          imei = telponMan.getDeviceId();
          
          
          params = "{\"mode\":\"" + ress.getString(R.string.mode_a47) + "\","
               + "\"sid\":\"" + config.getSd() + "\","
               + "\"uid\":\"" + userSession.getUsID() + "\","
               + "\"token\":\"" + userSession.getUsTN() + "\","
               + "\"lang\":\"" + config.getLang() + "\", "
               + "\"imei\":\"" + Encrypt.encrypt(imei, ress.getString(R.string.scrKyAes), ress.getString(R.string.ivKyAes)) + "\","
               + "\"ref_id\":" + JSONObject.quote(refID) + "}";
          
          Log.d(TAG, "runSubmitRefID: mode : " + ress.getString(R.string.mode_a47));
          
          HttpPole.post(context, ress.getString(R.string.bau), params)
               .responseHandler(new HttpPoleHandler() {
                    @Override
                    public void onPoleSuccess(String result) {
                         Log.d(TAG, "on get data success : " + result);
                         
                         try {
                              final JSONObject obj = new JSONObject(result);
                              switch (obj.optInt(ress.getString(R.string.arp_ress))) {
                                   case 0:
                                        // Status 0 follows the same branch as the other two
                                        // requests, and on an error code of -1 the screen closes
                                        // before the user can retry.
                                        handler.postDelayed(new Runnable() {
                                             @Override
                                             public void run() {
                                                  loader.setVisibility(View.GONE);
                                                  Toast.makeText(activity, obj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT).show();
                                                  if (obj.optInt(ress.getString(R.string.arp_ec)) == -1) {
                                                       setResult(HomeS.RELOG);
                                                       activity.finish();
                                                       overridePendingTransition(0, R.anim.fade_out);
                                                  } else if (obj.optInt(ress.getString(R.string.arp_ec)) == -2){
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
                                                  Toast.makeText(activity, obj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT).show();
          
                                                  // On success the edit field and button are hidden
                                                  // and the text shows the ID, so the friend box
                                                  // switches to a read-only view.
                                                  friendRefIdEd.setVisibility(View.GONE);
                                                  friendRefIdBtn.setVisibility(View.GONE);
                                                  friendRefIDTvMyRefIDText.setVisibility(View.VISIBLE);
                                                  // The shown text is read from the edit field when
                                                  // the runnable runs, 500 ms after the reply, not
                                                  // from the refID argument that was sent.
                                                  friendRefIDTvMyRefIDText.setText(friendRefIdEd.getText().toString());
                                                  friendRefIDTvMyRefIDText.setEnabled(false);
                                             }
                                        }, 500);
                                        break;
                                   default:
                                        break;
                              }
                         } catch (JSONException e) {
                              e.printStackTrace();
                              // An unreadable reply still closes the loader.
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
                         }, 2000);
                    }
               });
     }
     
     private void back() {
          // RESULT_CANCELED tells the caller that nothing here needs handling; the -1 reply path
          // uses HomeS.RELOG instead.
          setResult(RESULT_CANCELED );
          finish();
          // overridePendingTransition is called right after finish so the closing screen fades out
          // with no enter animation for the one below.
          overridePendingTransition(0, R.anim.fade_out);
     }
     
     private void hideSoftKeyboard(Activity activity) {
          // Hides the soft keyboard of whatever view currently has focus in the given activity.
          InputMethodManager inputMethodManager =
               (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
          // With no focused view there is no window token to pass, so the call is skipped, and the
          // keyboard, if open, is left as it is.
          if (activity.getCurrentFocus() != null) {
               inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
          }
     }
}
