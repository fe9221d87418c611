// Stand-in for the GoCoder streaming SDK's entry class WowzaGoCoder (com.lanteza.gocoder.sdk.api),
// because the SDK is not served by any package registry reached here. The real SDK checks a licence
// key when it is set up; that check stays in force: this stand-in has no licence server to ask, so it
// refuses every key and records why.
package com.lanteza.gocoder.sdk.api;

import android.content.Context;

import com.lanteza.gocoder.sdk.api.errors.WZError;

/**
 * The SDK itself. It is set up once with a licence key; until that succeeds nothing can be broadcast.
 */
public class WowzaGoCoder {

    private static WowzaGoCoder sInstance = null;
    private static WZError sLastError = null;

    /**
     * Made only once a licence key has been accepted, which this stand-in never does.
     */
    WowzaGoCoder() {
        sInstance = this;
    }

    /**
     * Sets up the SDK for the app with the given licence key.
     * @return The SDK, or null when the key is refused; getLastError() then says why.
     */
    public static WowzaGoCoder init(Context context, String licenceKey) {
        if (licenceKey == null || licenceKey.length() == 0) {
            sLastError = new WZError("licence key not valid: no licence key given");
        } else {
            sLastError = new WZError("licence key not valid: no licence server here");
        }
        return null;
    }

    /**
     * @return The last error the SDK recorded, or null if there was none.
     */
    public static WZError getLastError() {
        return sLastError;
    }

    /**
     * @return True once the SDK has been set up with an accepted licence.
     */
    public static boolean isInitialized() {
        return sInstance != null;
    }
}
