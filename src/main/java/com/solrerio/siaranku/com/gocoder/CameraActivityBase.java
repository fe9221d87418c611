package com.solrerio.siaranku.com.gocoder;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.solrerio.siaranku.com.R;
import com.solrerio.siaranku.com.activities.BroadcastS;
import com.lanteza.gocoder.sdk.api.WowzaGoCoder;
import com.lanteza.gocoder.sdk.api.devices.WZAudioDevice;
import com.lanteza.gocoder.sdk.api.devices.WZCamera;
import com.lanteza.gocoder.sdk.api.devices.WZCameraView;
import com.lanteza.gocoder.sdk.api.errors.WZError;
import com.lanteza.gocoder.sdk.api.errors.WZStreamingError;
import com.lanteza.gocoder.sdk.api.geometry.WZSize;
import com.lanteza.gocoder.sdk.api.graphics.WZColor;
import com.lanteza.gocoder.sdk.api.status.WZStatus;

/**
 * Subclass layouts must contain broadS_btnPublish, broadS_tvStatus and cameraPreview. Controls and devices are set
 * up once, on the first onResume, not in onCreate.
 */
public abstract class CameraActivityBase extends GocoderSdkActivityBase implements WZCameraView.PreviewStatusListener {

    private static final String TAG = CameraActivityBase.class.getSimpleName();

    protected TextView mBtnBroadcast            =  null;
    protected TextView mStatusView              = null;
    protected WZCameraView mWZCameraView        = null;
    protected WZAudioDevice mWZAudioDeivce      = null;
    protected boolean mGoCoderReady             = false;



    private boolean mDevicesInitialized         = false;
    private boolean mUIInitialized              = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(BroadcastS.TAG, "onCreate: camera activityBase");
    }


    @Override
    protected void onResume() {
        super.onResume();

        // UI controls come first because initGocoderDevices reads the camera view they bind.
        if (!mUIInitialized) {
            Log.d(BroadcastS.TAG, "onResume: init UI COntrol");
            initUIControls();
        }

        if (!mDevicesInitialized){
            Log.d(BroadcastS.TAG, "onResume: init gocoderDevices");
            initGocoderDevices();
        }

        // Camera settings, scale mode and background are reapplied on every resume, so preference
        // changes made while paused take effect.
        if (sGocoderSDK != null && mPermissionsGranted) {

            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

            // Update the configuration settings related to the camera and microphone
            mWZCameraView.setCameraConfig(getBroadcastConfig());

            // Update the camera preview scaling option in case it changed
            mWZCameraView.setScaleMode(ConfigPrefs.getScaleMode(sharedPrefs));

            mWZCameraView.setVideoBackgroundColor(WZColor.DARKGREY);

            // Start the camera preview display
            if (mWZBroadcastConfig.isVideoEnabled()) {
                // A preview paused by onPause is resumed; otherwise a new one is started.
                if (mWZCameraView.isPreviewPaused())
                    mWZCameraView.onResume();
                else
                    mWZCameraView.startPreview();
            }
        }

        syncUIControlState();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // mWZCameraView is only set in initUIControls, hence the check.
        if (mWZCameraView != null) {
            mWZCameraView.onPause();
        }
    }


    @Override
    public void onWZStatus(final WZStatus wzStatus) {
        // Posting to the main looper makes the window flag and view updates run on the UI thread,
        // whichever thread delivers the status.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (wzStatus.isRunning()) {
                    // The screen stays on only while streaming. The host settings are stored only
                    // once a broadcast is actually running.
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    ConfigPrefs.storeAutoCompleteHostConfig(PreferenceManager.getDefaultSharedPreferences(CameraActivityBase.this), mWZBroadcastConfig);
                } else if (wzStatus.isIdle()) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }

                if (mStatusView != null) {
                    mStatusView.setText(wzStatus.toString());
                }

                syncUIControlState();
            }
        });
    }

    @Override
    public void onWZError(WZStatus wzStatus) {
        // Copied to a final local so the anonymous Runnable can capture it.
        final WZStatus goCoderStatus = wzStatus;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                if (mStatusView != null) {
                    mStatusView.setText(goCoderStatus.toString());
                }

                syncUIControlState();
            }
        });
    }

    public void onToggleBroadcast(View v) {
        if (getBroadcast() == null){
            Log.d(BroadcastS.TAG, "onToggleBroadcast: broadcaster null");
        }
        else{
            // Start streaming
            if (getBroadcast().getStatus().isIdle() && mGoCoderReady) {


                WZStreamingError configError = startBroadcast();

                // A non-null result means the broadcast was not started; its description is shown
                // and logged.
                if (configError != null) {
                    if (mStatusView != null) {
                        mStatusView.setText(configError.getErrorDescription());
                    }
                    Log.d(BroadcastS.TAG, "onToggleBroadcast: error " + configError.getErrorDescription());
                }
            }
            // Stop the broadcast that is currently running
            else if (getBroadcast().getStatus().isRunning()) {

                Log.d(BroadcastS.TAG, "onToggleBroadcast: end broadcast");
                endBroadcast();
            }

            Log.d(BroadcastS.TAG, "onToggleBroadcast: " + mWZBroadcastConfig.getApplicationName());
            Log.d(BroadcastS.TAG, "onToggleBroadcast: " + mWZBroadcastConfig.getVideoBitRate());
            Log.d(BroadcastS.TAG, "onToggleBroadcast: " + mWZBroadcastConfig.getVideoFrameSize());
            Log.d(BroadcastS.TAG, "onToggleBroadcast: " + mWZBroadcastConfig.getPortNumber());
            Log.d(BroadcastS.TAG, "onToggleBroadcast: " + mWZBroadcastConfig.getHostAddress());
            Log.d(BroadcastS.TAG, "onToggleBroadcast: " + mWZBroadcastConfig.getVideoKeyFrameInterval());
            Log.d(BroadcastS.TAG, "onToggleBroadcast: " + mWZBroadcastConfig.getStreamName());
        }
    }

    /**
     * Video is disabled without the SDK, without permissions, or with zero cameras; audio is
     * always attached. The flag below is set even then, so a later resume with permissions granted
     * does not retry.
     */
    protected void initGocoderDevices() {

        // Enumerate the available cameras (video broadcasters) on the currently active camera device (front/back)
        if (sGocoderSDK != null && mPermissionsGranted) {

            // Get the list of available cameras on this device
            WZCamera[] availableCameras = mWZCameraView.getCameras();

            // If there is at least one, use the camera view as the video broadcaster
            if (availableCameras.length > 0) {
                getBroadcastConfig().setVideoBroadcaster(mWZCameraView);
            }
            else {
                if (mStatusView != null) {
                    mStatusView.setText("Could not detec or gain access to any cameras on this devices");
                }
                // No camera available: broadcast without video
                getBroadcastConfig().setVideoEnabled(false);
            }
        }
        else {
            // Without the SDK or the permissions, broadcast without video
            getBroadcastConfig().setVideoEnabled(false);
        }

        mWZAudioDeivce = new WZAudioDevice();
        // Use the audio device as the audio source for the configuration
        getBroadcastConfig().setAudioBroadcaster(mWZAudioDeivce);

        mDevicesInitialized = true;
    }

    /**
     * Called when the camera preview has been started.
     */
    @Override
    public void onWZCameraPreviewStarted(WZCamera wzCamera, WZSize wzSize, int i) {

    }

    /**
     * Called when the camera preview has been stopped.
     */
    @Override
    public void onWZCameraPreviewStopped(int i) {

    }

    /**
     * Called when there is an error while previwing from the camera device.
     */
    @Override
    public void onWZCameraPreviewError(WZCamera wzCamera, WZError wzError) {

    }


    protected void initUIControls() {
        Log.i(TAG, "initUIControls: init mBtnBroadcast");
        mBtnBroadcast  = (TextView)findViewById(R.id.broadS_btnPublish);
        mWZCameraView   = (WZCameraView)findViewById(R.id.cameraPreview);
        mStatusView     = (TextView)findViewById(R.id.broadS_tvStatus);

        mWZCameraView.setPreviewReadyListener(this);

        mUIInitialized = true;

        // Without an initialized SDK, the last SDK error is shown as the status.
        if (sGocoderSDK == null && mStatusView != null) {
            mStatusView.setText(WowzaGoCoder.getLastError().getErrorDescription());
        }

        // Hook for subclasses, called once after the views are bound.
        onCameraReady();
    }

    /**
     * Works out whether the UI controls should be disabled.
     * @return False only if a broadcaster exists and is idle, true otherwise.
     */
    protected boolean syncUIControlState() {
        boolean disableControls = (getBroadcast() != null && getBroadcast().getStatus().isIdle() && !getBroadcast().getStatus().isRunning()) ? false : true;

        if ((getBroadcast() != null && getBroadcast().getStatus().isRunning())) {

        }

        if (disableControls || mBtnBroadcast == null) {

        }


        return disableControls;
    }

    public void onCameraReady(){

    }
}
