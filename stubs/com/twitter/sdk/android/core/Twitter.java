// Stand-in for Twitter Kit's Twitter entry point (com.twitter.sdk.android.core), because Twitter Kit
// is not served from Maven (it was discontinued). There is no Twitter service to set up here, so
// initialize does nothing; sign-in goes through the stand-in TwitterAuthClient.
package com.twitter.sdk.android.core;

import android.content.Context;

public class Twitter {

    public static void initialize(Context context) {
    }
}
