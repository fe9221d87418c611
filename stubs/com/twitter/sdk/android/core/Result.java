// Stand-in for Twitter Kit's Result (com.twitter.sdk.android.core), because Twitter Kit is not
// served from Maven. It carries the value a successful call produced.
package com.twitter.sdk.android.core;

public class Result<T> {

    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
