package com.solrerio.siaranku.com;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Typeface;
import android.util.Base64;
import android.util.Log;

import com.twitter.sdk.android.core.TwitterAuthConfig;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SiarankuApp extends Application{

    private static SiarankuApp singleton;
    private TwitterAuthConfig authConfig;
    private Typeface avenirFont;

    public static SiarankuApp getInstance() {
        return singleton;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set only in onCreate, so getInstance returns null before the application has been
        // created.
        singleton = this;

        printHashKey();
    }

    /**
     * Logs the Base64 SHA digest of each signing certificate. Both exceptions are swallowed, so a
     * failure logs nothing. Base64.DEFAULT appends a trailing newline.
     */
    public void printHashKey(){
        try {
            // The package name is hard-coded and must match the installed package, or nothing is
            // logged.
            PackageInfo info = getPackageManager().getPackageInfo("com.solrerio.siaranku.com",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("GetHashKey", Base64.encodeToString(md.digest(),Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }

}
