package com.solrerio.siaranku.com.gocoder;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.lanteza.gocoder.sdk.api.WowzaGoCoder;
import com.lanteza.gocoder.sdk.api.broadcast.WZBroadcast;
import com.lanteza.gocoder.sdk.api.broadcast.WZBroadcastConfig;
import com.lanteza.gocoder.sdk.api.errors.WZStreamingError;
import com.lanteza.gocoder.sdk.api.status.WZStatusCallback;

/**
 * Sets up the GoCoder SDK with the app's licence key, asks for the permissions the subclass lists in
 * mRequiredPermissions, and keeps the broadcaster and its configuration. Subclasses receive the
 * broadcast status through onWZStatus and onWZError.
 */
public abstract class GocoderSdkActivityBase extends AppCompatActivity implements WZStatusCallback {

    private static final String TAG = GocoderSdkActivityBase.class.getSimpleName();

    // The GoCoder licence key for this app. None is part of this copy, so the SDK refuses to start.
    private static final String SDK_LICENCE_KEY = "";

    private static final int PERMISSIONS_REQUEST_CODE = 0x1;

    // The SDK, once set up; it stays null while the licence key is refused.
    protected static WowzaGoCoder sGocoderSDK = null;

    // Set by the subclass after super.onCreate; checked on every resume.
    protected String[] mRequiredPermissions = new String[]{};
    protected boolean mPermissionsGranted = false;
    private boolean mPermissionsRequested = false;

    protected WZBroadcast mWZBroadcast = null;
    protected WZBroadcastConfig mWZBroadcastConfig = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (sGocoderSDK == null) {
            sGocoderSDK = WowzaGoCoder.init(getApplicationContext(), SDK_LICENCE_KEY);
            if (sGocoderSDK == null) {
                Log.e(TAG, "onCreate: GoCoder SDK not set up: " + WowzaGoCoder.getLastError().getErrorDescription());
            }
        }

        // The broadcaster and its configuration exist even without the SDK, so the screen can ask
        // for their state; the broadcaster refuses to start then.
        mWZBroadcast = new WZBroadcast();
        mWZBroadcastConfig = new WZBroadcastConfig();
    }

    @Override
    protected void onResume() {
        super.onResume();

        mPermissionsGranted = hasPermissions(mRequiredPermissions);
        // Asked once per activity, so a refusal does not bring the dialog back on every resume.
        if (!mPermissionsGranted && !mPermissionsRequested) {
            mPermissionsRequested = true;
            ActivityCompat.requestPermissions(this, mRequiredPermissions, PERMISSIONS_REQUEST_CODE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The camera is released while paused, so a running broadcast ends here; the subclass
        // starts it again on resume.
        if (mWZBroadcast.getStatus().isRunning()) {
            endBroadcast(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            boolean granted = true;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            mPermissionsGranted = granted;
        }
    }

    private boolean hasPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public WZBroadcastConfig getBroadcastConfig() {
        return mWZBroadcastConfig;
    }

    public WZBroadcast getBroadcast() {
        return mWZBroadcast;
    }

    /**
     * Starts streaming with the current broadcast configuration.
     * @return Null when the broadcast was started, otherwise the reason it was not.
     */
    protected WZStreamingError startBroadcast() {
        return mWZBroadcast.startBroadcast(mWZBroadcastConfig, this);
    }

    protected void endBroadcast() {
        endBroadcast(false);
    }

    /**
     * Ends the broadcast. When the activity is pausing the status changes are not reported, since its
     * views are going away.
     */
    protected void endBroadcast(boolean appPausing) {
        mWZBroadcast.endBroadcast(appPausing ? null : this);
    }
}
