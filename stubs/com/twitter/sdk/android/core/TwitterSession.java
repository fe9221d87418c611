// Stand-in for Twitter Kit's TwitterSession (com.twitter.sdk.android.core), because Twitter Kit is
// not served from Maven. It holds the signed-in account's user id and user name.
package com.twitter.sdk.android.core;

public class TwitterSession {

    private final long userId;
    private final String userName;

    public TwitterSession(long userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    /** The session's id, which is the user's id. */
    public long getId() {
        return userId;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
