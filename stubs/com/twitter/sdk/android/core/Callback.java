// Stand-in for Twitter Kit's Callback (com.twitter.sdk.android.core), because Twitter Kit is not
// served from Maven. It receives either the result or the failure of a call.
package com.twitter.sdk.android.core;

public abstract class Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
