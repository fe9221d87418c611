// Stand-in for the GoCoder streaming SDK's WZMediaConfig (com.lanteza.gocoder.sdk.api.configuration),
// because the SDK is not served by any package registry reached here. Only the members the app calls.
package com.lanteza.gocoder.sdk.api.configuration;

import com.lanteza.gocoder.sdk.api.geometry.WZSize;
import com.lanteza.gocoder.sdk.api.h264.WZProfileLevel;

/**
 * The video settings of a camera or a broadcast: frame size, frame rate, key frame interval, bit rate
 * (kbps), adaptive bit rate and H.264 profile.
 */
public class WZMediaConfig {

    private int mVideoFrameWidth = 1280;
    private int mVideoFrameHeight = 720;
    private int mVideoFramerate = 30;
    private int mVideoKeyFrameInterval = 30;
    private int mVideoBitRate = 1500;
    private boolean mABREnabled = false;
    private WZProfileLevel mVideoProfileLevel = null;

    /**
     * Takes over all video settings of another configuration.
     */
    public void set(WZMediaConfig other) {
        mVideoFrameWidth = other.mVideoFrameWidth;
        mVideoFrameHeight = other.mVideoFrameHeight;
        mVideoFramerate = other.mVideoFramerate;
        mVideoKeyFrameInterval = other.mVideoKeyFrameInterval;
        mVideoBitRate = other.mVideoBitRate;
        mABREnabled = other.mABREnabled;
        mVideoProfileLevel = other.mVideoProfileLevel;
    }

    public void setVideoFrameSize(int width, int height) {
        mVideoFrameWidth = width;
        mVideoFrameHeight = height;
    }

    public WZSize getVideoFrameSize() {
        return new WZSize(mVideoFrameWidth, mVideoFrameHeight);
    }

    public int getVideoFrameWidth() {
        return mVideoFrameWidth;
    }

    public int getVideoFrameHeight() {
        return mVideoFrameHeight;
    }

    public void setVideoFramerate(int framerate) {
        mVideoFramerate = framerate;
    }

    public int getVideoFramerate() {
        return mVideoFramerate;
    }

    public void setVideoKeyFrameInterval(int keyFrameInterval) {
        mVideoKeyFrameInterval = keyFrameInterval;
    }

    public int getVideoKeyFrameInterval() {
        return mVideoKeyFrameInterval;
    }

    public void setVideoBitRate(int bitRate) {
        mVideoBitRate = bitRate;
    }

    public int getVideoBitRate() {
        return mVideoBitRate;
    }

    public void setABREnabled(boolean enabled) {
        mABREnabled = enabled;
    }

    public void setVideoProfileLevel(WZProfileLevel profileLevel) {
        mVideoProfileLevel = profileLevel;
    }
}
