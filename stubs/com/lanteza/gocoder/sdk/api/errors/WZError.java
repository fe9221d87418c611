// Stand-in for the GoCoder streaming SDK's WZError (com.lanteza.gocoder.sdk.api.errors), because the
// SDK is not served by any package registry reached here. Only the members the app calls.
package com.lanteza.gocoder.sdk.api.errors;

/**
 * An error reported by the SDK, with a text that says what went wrong.
 */
public class WZError {

    private final String mErrorDescription;

    public WZError(String errorDescription) {
        mErrorDescription = errorDescription;
    }

    public String getErrorDescription() {
        return mErrorDescription;
    }
}
