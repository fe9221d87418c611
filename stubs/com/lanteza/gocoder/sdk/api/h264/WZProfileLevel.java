// Stand-in for the GoCoder streaming SDK's WZProfileLevel (com.lanteza.gocoder.sdk.api.h264), because
// the SDK is not served by any package registry reached here. Only the constructor the app calls.
package com.lanteza.gocoder.sdk.api.h264;

/**
 * The H.264 profile the encoder is asked to use.
 */
public class WZProfileLevel {

    private final int mProfile;

    public WZProfileLevel(int profile) {
        mProfile = profile;
    }
}
