// Stand-in for Twitter Kit's TweetComposer (com.twitter.sdk.android.tweetcomposer), because Twitter
// Kit is not served from Maven. Builder.show hands the text and image to a share chooser, where the
// user can pick a Twitter app if one is installed.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class TweetComposer {

    public static class Builder {

        private final Context context;
        private String text;
        private Uri image;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder image(Uri image) {
            this.image = image;
            return this;
        }

        public void show() {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, text);
            if (image != null) {
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_STREAM, image);
            }
            context.startActivity(Intent.createChooser(share, null));
        }
    }
}
