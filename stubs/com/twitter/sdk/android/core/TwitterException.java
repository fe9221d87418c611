// Stand-in for Twitter Kit's TwitterException (com.twitter.sdk.android.core), because Twitter Kit is
// not served from Maven. It tells why a Twitter call failed.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {

    public TwitterException(String message) {
        super(message);
    }
}
