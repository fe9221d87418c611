package com.solrerio.siaranku.com.gocoder;

import android.content.SharedPreferences;

import com.lanteza.gocoder.sdk.api.broadcast.WZBroadcastConfig;
import com.lanteza.gocoder.sdk.api.devices.WZCameraView;

/**
 * Broadcast settings kept in the shared preferences.
 */
public class ConfigPrefs {

    private static final String PREFS_SCALE_MODE            = "wz_video_scale_mode";
    private static final String PREFS_HOST_ADDRESS          = "wz_live_host_address";
    private static final String PREFS_PORT_NUMBER           = "wz_live_port_number";
    private static final String PREFS_APPLICATION_NAME      = "wz_live_app_name";
    private static final String PREFS_STREAM_NAME           = "wz_live_stream_name";
    private static final String PREFS_USERNAME              = "wz_live_username";

    /**
     * @return How the camera preview is scaled into its view; crop unless set otherwise.
     */
    public static int getScaleMode(SharedPreferences sharedPrefs) {
        return sharedPrefs.getInt(PREFS_SCALE_MODE, WZCameraView.SCALE_MODE_CROP);
    }

    /**
     * Stores the stream server settings of a broadcast, so they can be offered again later. The
     * password is not stored.
     */
    public static void storeAutoCompleteHostConfig(SharedPreferences sharedPrefs, WZBroadcastConfig broadcastConfig) {
        sharedPrefs.edit()
                .putString(PREFS_HOST_ADDRESS, broadcastConfig.getHostAddress())
                .putInt(PREFS_PORT_NUMBER, broadcastConfig.getPortNumber())
                .putString(PREFS_APPLICATION_NAME, broadcastConfig.getApplicationName())
                .putString(PREFS_STREAM_NAME, broadcastConfig.getStreamName())
                .putString(PREFS_USERNAME, broadcastConfig.getUsername())
                .apply();
    }
}
