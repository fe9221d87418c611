// Stand-in for the GoCoder streaming SDK's WZSize (com.lanteza.gocoder.sdk.api.geometry), because the
// SDK is not served by any package registry reached here. Only what the app and the stand-in use.
package com.lanteza.gocoder.sdk.api.geometry;

/**
 * A width and height in pixels, written as "WIDTHxHEIGHT".
 */
public class WZSize {

    private final int mWidth;
    private final int mHeight;

    public WZSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    @Override
    public String toString() {
        return mWidth + "x" + mHeight;
    }
}
