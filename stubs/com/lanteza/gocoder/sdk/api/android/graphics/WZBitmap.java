// Stand-in for the GoCoder streaming SDK's WZBitmap overlay (com.lanteza.gocoder.sdk.api.android.graphics),
// because the SDK is not served by any package registry reached here. The app only declares a field of
// this type and never uses it, so the class has no members.
package com.lanteza.gocoder.sdk.api.android.graphics;

/**
 * A bitmap drawn over the broadcast video.
 */
public class WZBitmap {
}
