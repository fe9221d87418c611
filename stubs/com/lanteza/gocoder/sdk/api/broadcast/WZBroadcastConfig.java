// Stand-in for the GoCoder streaming SDK's broadcast configuration (com.lanteza.gocoder.sdk.api.broadcast),
// because the SDK is not served by any package registry reached here. Only the members the app calls.
package com.lanteza.gocoder.sdk.api.broadcast;

import com.lanteza.gocoder.sdk.api.configuration.WZMediaConfig;
import com.lanteza.gocoder.sdk.api.devices.WZAudioDevice;
import com.lanteza.gocoder.sdk.api.devices.WZCameraView;

/**
 * Everything a broadcast needs: the video settings, the video and audio sources, and the stream
 * server (host, port, application, stream name and credentials).
 */
public class WZBroadcastConfig extends WZMediaConfig {

    private boolean mVideoEnabled = true;
    private WZCameraView mVideoBroadcaster = null;
    private WZAudioDevice mAudioBroadcaster = null;

    private String mHostAddress = null;
    private int mPortNumber = 1935;
    private String mApplicationName = null;
    private String mStreamName = null;
    private String mUsername = null;
    private String mPassword = null;

    private float mLowBandwidthScalingFactor = 1f;
    private int mFrameRateLowBandwidthSkipCount = 0;
    private int mFrameBufferSizeMultiplier = 1;

    public boolean isVideoEnabled() {
        return mVideoEnabled;
    }

    public void setVideoEnabled(boolean videoEnabled) {
        mVideoEnabled = videoEnabled;
    }

    public void setVideoBroadcaster(WZCameraView videoBroadcaster) {
        mVideoBroadcaster = videoBroadcaster;
    }

    public void setAudioBroadcaster(WZAudioDevice audioBroadcaster) {
        mAudioBroadcaster = audioBroadcaster;
    }

    public String getHostAddress() {
        return mHostAddress;
    }

    public void setHostAddress(String hostAddress) {
        mHostAddress = hostAddress;
    }

    public int getPortNumber() {
        return mPortNumber;
    }

    public void setPortNumber(int portNumber) {
        mPortNumber = portNumber;
    }

    public String getApplicationName() {
        return mApplicationName;
    }

    public void setApplicationName(String applicationName) {
        mApplicationName = applicationName;
    }

    public String getStreamName() {
        return mStreamName;
    }

    public void setStreamName(String streamName) {
        mStreamName = streamName;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        mUsername = username;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public void setLowBandwidthScalingFactor(float scalingFactor) {
        mLowBandwidthScalingFactor = scalingFactor;
    }

    public void setFrameRateLowBandwidthSkipCount(int skipCount) {
        mFrameRateLowBandwidthSkipCount = skipCount;
    }

    public void setFrameBufferSizeMultiplier(int multiplier) {
        mFrameBufferSizeMultiplier = multiplier;
    }
}
