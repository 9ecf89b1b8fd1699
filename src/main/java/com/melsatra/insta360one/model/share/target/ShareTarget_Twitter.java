/*
 * Shares a web link as a tweet through the Twitter Kit TweetComposer. The share title is the tweet
 * text and the URL is attached. If a thumbnail exists, it is first indexed by Android's media
 * scanner so its content Uri can be used as the tweet image. Only non-panoramic media are marked
 * as supported for resource and auto-share checks.
 */
package com.melsatra.insta360one.model.share.target;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.event.AirShareResultEvent;
import com.melsatra.insta360one.model.share.ShareParamsLink;
import com.melsatra.insta360one.model.share.ShareUtils;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.net.MalformedURLException;
import java.net.URL;

import org.greenrobot.eventbus.EventBus;

public class ShareTarget_Twitter extends ShareTarget {

    public ShareTarget_Twitter() {
        super("twitter", R.string.twitter_title, R.drawable.twitter, "com.twitter.android", INSTALL_TIP.TWITTER, 2);
    }

    @Override
    public boolean isSupportLink() {
        return true;
    }

    @Override
    public boolean isSupportResource(boolean isPhoto, boolean isPano) {
        // Photos and videos both qualify unless they are panoramic; isPano true returns false
        // whatever isPhoto is.
        return !isPano;
    }

    @Override
    public boolean isSupportAutoShareSource(boolean isPhoto, boolean isPano) {
        return !isPano;
    }

    @Override
    public void shareAsLink(final int eventId, final ShareParamsLink shareParams) {
        // With a thumbnail path, the composer is built inside the asynchronous scan callback so it
        // can take the scanned Uri. Without one, the tweet carries only text and link.
        if (shareParams.mThumbnailPath != null) {
            MediaScannerConnection.scanFile(shareParams.mActivity, new String[]{shareParams.mThumbnailPath}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            TweetComposer.Builder builder = new TweetComposer.Builder(shareParams.mActivity);
                            builder.text(getWebsiteShareTitle(shareParams));
                            // The scanner reports a null Uri when the scan fails, and the tweet
                            // then opens without an image.
                            if (uri != null) {
                                builder.image(uri);
                            }
                            try {
                                builder.url(new URL(shareParams.mUrl));
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }
                            builder.show();
                        }
                    });
        } else {
            TweetComposer.Builder builder = new TweetComposer.Builder(shareParams.mActivity);
            builder.text(getWebsiteShareTitle(shareParams));
            try {
                builder.url(new URL(shareParams.mUrl));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            builder.show();
        }
        // Posted as soon as the share is started, without waiting for the scan callback or the
        // composer. It therefore reports that the link share was launched, not that a tweet was
        // sent.
        AirShareResultEvent event = new AirShareResultEvent(eventId);
        event.setErrorCode(0);
        event.setShareResult(ShareUtils.ShareResult.SHARE_LINK);
        EventBus.getDefault().post(event);
    }

}
