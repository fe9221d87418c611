// Stand-in for the GoCoder streaming SDK's broadcast status callback (com.lanteza.gocoder.sdk.api.status),
// because the SDK is not served by any package registry reached here. The app's camera activities
// override these two methods.
package com.lanteza.gocoder.sdk.api.status;

/**
 * Told of each change of a broadcast's state, and of errors.
 */
public interface WZStatusCallback {

    void onWZStatus(WZStatus status);

    void onWZError(WZStatus status);
}
