/*
 * Converts a pixel count to dp by dividing by the screen density relative to the 160 dpi baseline.
 * Example: 300 px at 480 dpi gives 300 / 3 = 100. The cast truncates, so 100 px at 240 dpi gives
 * 66.67 and returns 66.
 */
package com.solrerio.siaranku.com.models;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

public class Dp {

    final static String TAG = "Dp";
    /**
     * A static field shared by all calls and overwritten on each one; it only holds the latest
     * value before the cast.
     */
    static float result;

    public static int get(Context context, int numb) {

        DisplayMetrics displayMetrics = context.getResources().
                getDisplayMetrics();

        Log.d(TAG, "get: size measured : " + numb);

        int dpi = displayMetrics.densityDpi;
        Log.d(TAG, "get: dpi : "+dpi);

        float defaultDpi = DisplayMetrics.DENSITY_DEFAULT;

        result =  numb / (dpi/defaultDpi);

        Log.d(TAG, "get: dp size : "+result);
        return (int)result;
    }
}
