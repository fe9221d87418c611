// Stand-in for Twitter Kit's TwitterAuthClient (com.twitter.sdk.android.core.identity), because
// Twitter Kit is not served from Maven and Twitter's sign-in service can't be reached here.
//
// Which account signs in is set on this machine by the Java system property
//     siaranku.twitter.account=<numeric user id>:<user name>
// e.g. -Dsiaranku.twitter.account=1234567:alice. authorize answers on the main thread, as the real
// client does when its sign-in screen returns: success with a session for that account, or, when
// the property is not set or not in that form, failure with a TwitterException saying so.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {

    static final String ACCOUNT_PROPERTY = "siaranku.twitter.account";

    public void authorize(Activity activity, final Callback<TwitterSession> callback) {
        String account = System.getProperty(ACCOUNT_PROPERTY);
        final TwitterSession session = parseAccount(account);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (session != null) {
                    callback.success(new Result<>(session));
                } else {
                    callback.failure(new TwitterException("Twitter sign-in is not set up on this machine: set "
                            + ACCOUNT_PROPERTY + "=<user id>:<user name>"));
                }
            }
        });
    }

    /** Returns null unless account is "<numeric id>:<name>" with a name. */
    static TwitterSession parseAccount(String account) {
        if (account == null) {
            return null;
        }
        int colon = account.indexOf(':');
        if (colon <= 0 || colon == account.length() - 1) {
            return null;
        }
        try {
            return new TwitterSession(Long.parseLong(account.substring(0, colon)), account.substring(colon + 1));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** authorize opens no screen, so there is no result to take. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
