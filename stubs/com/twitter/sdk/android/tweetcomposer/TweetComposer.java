package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.net.URL;

/**
 * Stand-in for Twitter's tweet-composer 3.x (not served): opens the Twitter app's composer, or the
 * web intent page in a browser when the app is not installed.
 */
public class TweetComposer {

    public static class Builder {
        private static final String TWITTER_PACKAGE = "com.twitter.android";
        private final Context mContext;
        private String mText;
        private URL mUrl;
        private Uri mImageUri;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder text(String text) {
            mText = text;
            return this;
        }

        public Builder url(URL url) {
            mUrl = url;
            return this;
        }

        public Builder image(Uri imageUri) {
            mImageUri = imageUri;
            return this;
        }

        public Intent createIntent() {
            String text = TextUtils.isEmpty(mText) ? "" : mText;
            String fullText = mUrl == null ? text : (text + " " + mUrl).trim();
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage(TWITTER_PACKAGE);
            intent.putExtra(Intent.EXTRA_TEXT, fullText);
            if (mImageUri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, mImageUri);
                intent.setType("image/jpeg");
            } else {
                intent.setType("text/plain");
            }
            if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                return intent;
            }
            Uri.Builder web = Uri.parse("https://twitter.com/intent/tweet").buildUpon()
                    .appendQueryParameter("text", text);
            if (mUrl != null) {
                web.appendQueryParameter("url", mUrl.toString());
            }
            return new Intent(Intent.ACTION_VIEW, web.build());
        }

        public void show() {
            mContext.startActivity(createIntent());
        }
    }
}
