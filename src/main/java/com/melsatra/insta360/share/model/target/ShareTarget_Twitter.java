/*
 * Shares links and non-panoramic resources to Twitter, using the Twitter SDK's TweetComposer for
 * links. A link tweet gets the link title as text, the thumbnail when one is given, and the URL.
 * The result event is posted as soon as the composer is shown or the scan is started. So
 * SHARE_LINK only means the composer was opened or is about to be, not that a tweet was sent.
 */
package com.melsatra.insta360.share.model.target;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.melsatra.insta360.R;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.event.AirShareResultEvent;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.net.MalformedURLException;
import java.net.URL;

import org.greenrobot.eventbus.EventBus;

public class ShareTarget_Twitter extends ShareTarget {

    public ShareTarget_Twitter() {
        super("twitter", R.string.twitter_title, R.drawable.twitter, "com.twitter.android");
    }

    @Override
    public boolean isSupportLink() {
        return true;
    }

    @Override
    public boolean isSupportResource(boolean isPhoto, boolean isPano) {
        return !isPano;
    }

    @Override
    public boolean isSupportAutoShareSource(boolean isPhoto, boolean isPano) {
        // Unlike QZone and Snapchat, auto share takes videos as well as photos, as long as they
        // are not panoramas.
        return !isPano;
    }

    @Override
    public void shareAsLink(final int eventId, final IShareApi.ShareParamsLink shareParamsLink) {
        if (shareParamsLink.mThumbnailPath != null) {
            // The thumbnail is scanned first so the composer gets a content Uri, which is why the
            // composer is built inside the scan callback.
            MediaScannerConnection.scanFile(shareParamsLink.mActivity, new String[]{shareParamsLink.mThumbnailPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String s, Uri uri) {
                    TweetComposer.Builder builder = new TweetComposer.Builder(shareParamsLink.mActivity);
                    builder.text(getShareLinkTitle(shareParamsLink));
                    // A failed scan yields a null Uri; the tweet then goes without an image rather
                    // than being dropped.
                    if (uri != null) {
                        builder.image(uri);
                    }
                    try {
                        // A malformed URL is only logged; the composer still opens with the text
                        // and any image.
                        builder.url(new URL(shareParamsLink.mUrl));
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    builder.show();
                }
            });
        } else {
            TweetComposer.Builder builder = new TweetComposer.Builder(shareParamsLink.mActivity);
            builder.text(getShareLinkTitle(shareParamsLink));
            try {
                builder.url(new URL(shareParamsLink.mUrl));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            builder.show();
        }
        // Runs right after the scan is started or the composer shown, without waiting for the scan
        // callback or for the user.
        AirShareResultEvent event = new AirShareResultEvent(eventId);
        event.setErrorCode(0);
        event.setShareResult(ShareSingleUtils.ShareResult.SHARE_LINK);
        EventBus.getDefault().post(event);
    }
}
