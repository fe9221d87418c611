/*
 * Keeps a user id, an access token and the token's expiry in a private preferences file called
 * "testFbUser", under fixed literal keys. Each setter commits right away, and the getters return
 * "" or 0 when a value is absent.
 */
package com.solrerio.siaranku.com.caches;

import android.app.Activity;
import android.content.SharedPreferences;

public class TestFBUser {
    private String PREF_NAME = "testFbUser";
    private String FB_USER_ID = "usID";
    private String FB_APP_ID = "appID";

    private String FB_ACCESS_TOKEN = "accessToken";
    private String FB_ACCESS_TOKEN_EXP = "accTokenExp";

    private SharedPreferences pref;
    private SharedPreferences.Editor edit;

    public TestFBUser(Activity activity) {
        this.pref = activity.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        this.edit = pref.edit();
    }

    //setter
    public void setFbAccessToken (String value){
        this.edit.putString(this.FB_ACCESS_TOKEN, value);
        this.edit.commit();
    }

    public void setFbUserID (String value){
        this.edit.putString(this.FB_USER_ID, value);
        this.edit.commit();
    }

    /**
     * The expiry is kept as a long with putLong and must be read back with getLong, which returns
     * 0 when no expiry has been stored.
     */
    public void setFbAccessTokenExp (long value){
        this.edit.putLong(this.FB_ACCESS_TOKEN_EXP, value);
        this.edit.commit();
    }

    //getter

    public String getFbUserID(){
        return this.pref.getString(this.FB_USER_ID, "");
    }

    public String getFbAccessToken (){
        return this.pref.getString(this.FB_ACCESS_TOKEN,"");
    }

    public long getFbAccessTokenExp(){
        return this.pref.getLong(FB_ACCESS_TOKEN_EXP, 0);
    }
}
