package com.lanteza.gocoder.sdk.api;

import com.solrerio.siaranku.com.gocoder.GocoderSdkActivityBase;

import java.lang.reflect.Field;

/**
 * Tests only: the SDK as if its licence had been accepted, put where GocoderSdkActivityBase keeps it,
 * so the screens behind the licence check can be tried. The app itself has no way past the check.
 */
public final class Licence {

    public static void accept() throws Exception {
        set(new WowzaGoCoder());
    }

    /** Back to the refused state. */
    public static void reset() throws Exception {
        Field instance = WowzaGoCoder.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        set(null);
    }

    private static void set(WowzaGoCoder sdk) throws Exception {
        Field field = GocoderSdkActivityBase.class.getDeclaredField("sGocoderSDK");
        field.setAccessible(true);
        field.set(null, sdk);
    }
}
