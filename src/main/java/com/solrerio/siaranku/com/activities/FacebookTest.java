/*
 * A test screen that runs the Facebook login flow and logs the resulting access token. onCreate
 * initializes the SDK and registers a login callback, which fires only because onActivityResult
 * forwards results to the CallbackManager. The first successful read-permission login immediately
 * starts a second login for publish_actions, and only a later success fills the three text views.
 * An AccessTokenTracker logs every token change, and a button reads the current token and logs it
 * one second later. isPublishAction is shared state that is set once and never reset, so after the
 * first success every later success goes straight to showing the token.
 */
package com.solrerio.siaranku.com.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.solrerio.siaranku.com.R;
import com.solrerio.siaranku.com.caches.TestFBUser;

import java.util.Arrays;

public class FacebookTest extends AppCompatActivity {

    /**
     * Taken from the runtime class, so every log line here is tagged "FacebookTest".
     */
    final String TAG = this.getClass().getSimpleName();
    TestFBUser sessionFB;

    CallbackManager callbackManager;
    AccessTokenTracker accessTokenTracker;
    AccessToken accessToken;

    Activity activity;
    Context context;
    Handler handler;

    TextView tvFbID;
    TextView tvFbAccessToken;
    TextView tvFbAcessTokenExp;

    Button btnLoginFbTest;
    Button btnLogoutFbTest;
    Button btnGetCurAccToken;

    /**
     * Decides what onSuccess does. While false, a success requests publish permission. Once true,
     * a success shows the token. It starts false and is only ever set to true.
     */
    boolean isPublishAction = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_test);

        activity = this;
        context = getApplicationContext();

        sessionFB = new TestFBUser(activity);
        handler = new Handler();

        // Must exist before initFB registers the login callback with it.
        callbackManager = CallbackManager.Factory.create();

        tvFbID = (TextView)findViewById(R.id.fbTest_userID);
        tvFbAccessToken = (TextView)findViewById(R.id.fbTest_userAccessToken);
        tvFbAcessTokenExp = (TextView)findViewById(R.id.fbTest_userAccessTokenExp);

        // Runs before the tracker is built, so the SDK is already initialized when the
        // AccessTokenTracker is created.
        initFB();

        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                if(oldAccessToken!=null){
                    Log.d(TAG, "onCurrentAccessTokenChanged: old access token present");
                } else {
                    Log.d(TAG, "onCurrentAccessTokenChanged: old access token null");
                }
                if(currentAccessToken!=null){
                    Log.d(TAG, "onCurrentAccessTokenChanged: new access token present");
                } else {
                    Log.d(TAG, "onCurrentAccessTokenChanged: new access token null");
                }
                // Only a non-null new token is logged in detail. After a logout the new token is
                // null, so only the line above is written.
                if(currentAccessToken!=null){
                    Log.d(TAG, "onCurrentAccessTokenChanged: log access token" );
                    logAccessToken(currentAccessToken);
                }
            }
        };

        btnLoginFbTest = (Button)findViewById(R.id.fbTest_btn_login);
        btnLoginFbTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the login screen; its result comes back through onActivityResult to the
                // callback registered in initFB.
                LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
            }
        });

        btnLogoutFbTest = (Button)findViewById(R.id.fbTest_btn_logout);
        btnLogoutFbTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the current token, which the tracker then reports as a change to null.
                // The toast appears without checking anything.
                LoginManager.getInstance().logOut();
                Toast.makeText(activity, "Logout success!", Toast.LENGTH_SHORT).show();
            }
        });
        
        btnGetCurAccToken = (Button)findViewById(R.id.fbTest_btn_getCurAccToken);
        btnGetCurAccToken.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The token is read at click time, not when the delayed task runs. A logout within
                // that second would therefore still log the old token.
                accessToken = AccessToken.getCurrentAccessToken();
                // The task is posted to the main-thread Handler created in onCreate and runs after
                // 1000 ms.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(accessToken!=null){
                            Log.d(TAG, "run: get current access token : ");
                            logAccessToken(accessToken);
                        } else {
                            Log.d(TAG, "run: get current access token null");
                        }
                    }
                }, 1000);
            }
        });

    }

    void initFB(){
        FacebookSdk.sdkInitialize(context);

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // First success: the flag is set before the second login starts, so the success
                // from that login takes the else branch.
                if(!isPublishAction){
                    isPublishAction = true;
                    LoginManager.getInstance().logInWithPublishPermissions(activity, Arrays.asList("publish_actions"));
                } else {
                    logAccessToken(loginResult.getAccessToken());
                    tvFbID.setText(loginResult.getAccessToken().getUserId());
                    tvFbAccessToken.setText(loginResult.getAccessToken().getToken());
                    // Concatenating with "" turns the expiry Date into its toString form.
                    tvFbAcessTokenExp.setText(""+loginResult.getAccessToken().getExpires());
                }
            }

            // Cancel and error are ignored and leave isPublishAction as it was. For example,
            // cancelling the publish step still leaves the flag true.
            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The tracker's receiver would otherwise outlive the screen.
        accessTokenTracker.stopTracking();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the registered FacebookCallback would never receive the login
        // result.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void logAccessToken(AccessToken accessToken){
        String permission = "";
        String arrayPermission[] = new String[10];
        // With ten or fewer permissions, toArray fills the first slots of this fixed ten-slot
        // array and leaves the remaining slots null.
        accessToken.getPermissions().toArray(arrayPermission);
        Log.d(TAG, "onSuccess: loginResult getUserId : "+accessToken.getUserId());
        Log.d(TAG, "onSuccess: loginResult getApplicationId : "+accessToken.getApplicationId());
        Log.d(TAG, "onSuccess: loginResult getPermissions : "+accessToken.getPermissions());
        Log.d(TAG, "onSuccess: loginResult getDeclinedPermissions : "+accessToken.getDeclinedPermissions());
        Log.d(TAG, "onSuccess: loginResult getSource : "+accessToken.getSource());
        Log.d(TAG, "onSuccess: loginResult getExpires : "+accessToken.getExpires());
        Log.d(TAG, "onSuccess: loginResult getLastRefresh : "+accessToken.getLastRefresh());
        // Joins all ten slots with no separator. Empty slots print as "null", so two granted
        // permissions give both names run together followed by eight "null" strings.
        for(int i=0;i<arrayPermission.length;i++){
            permission = permission+arrayPermission[i];
        }
        Log.d(TAG, "logAccessToken: array permission : "+permission);
    }
}
