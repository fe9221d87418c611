// Stand-in for the GoCoder streaming SDK's WZStreamingError (com.lanteza.gocoder.sdk.api.errors),
// because the SDK is not served by any package registry reached here. Only the members the app calls.
package com.lanteza.gocoder.sdk.api.errors;

/**
 * The reason a broadcast could not be started.
 */
public class WZStreamingError extends WZError {

    public WZStreamingError(String errorDescription) {
        super(errorDescription);
    }
}
