// Stand-in for Twitter Kit's TwitterAuthConfig (com.twitter.sdk.android.core), because Twitter Kit
// is not served from Maven. The app only declares a field of this type and never fills it, so the
// class has no members.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
}
