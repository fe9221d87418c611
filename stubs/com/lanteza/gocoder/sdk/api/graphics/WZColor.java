// Stand-in for the GoCoder streaming SDK's WZColor (com.lanteza.gocoder.sdk.api.graphics), because the
// SDK is not served by any package registry reached here. Only the colour the app uses.
package com.lanteza.gocoder.sdk.api.graphics;

/**
 * A colour, as an ARGB value.
 */
public class WZColor {

    public static final WZColor DARKGREY = new WZColor(0xFF444444);

    private final int mArgb;

    public WZColor(int argb) {
        mArgb = argb;
    }

    public int toArgb() {
        return mArgb;
    }
}
