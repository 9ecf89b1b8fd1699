/*
 * Shares videos to YouTube. The original file is first scanned into the Android media store so
 * that a content Uri exists. That Uri is then handed to YoutubeManager, and a resource-shared
 * event is posted.
 */
package com.melsatra.insta360.share.model.target;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.melsatra.insta360.R;
import com.melsatra.insta360.model.platform.YoutubeManager;
import com.melsatra.insta360.share.event.AirShareResultEvent;
import com.melsatra.insta360.share.model.single.ShareParams;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;
import com.melsatra.insta360.share.model.single.ShareType;
import com.melsatra.insta360.share.model.single.item.ShareItemSingle;
import com.melsatra.insta360.share.model.single.item.ShareItemSingleOriginal;

import org.greenrobot.eventbus.EventBus;

public class ShareTarget_Youtube extends ShareTarget {

    public ShareTarget_Youtube() {
        super("youtube", R.string.youtube_title, R.drawable.youtube, "com.google.android.youtube");
    }

    @Override
    public boolean isSupportResource(boolean isPhoto, boolean isPano) {
        // Every video, panoramic or flat, is accepted, and photos never are; auto share uses the
        // same rule.
        return !isPhoto;
    }

    @Override
    public boolean isSupportAutoShareSource(boolean isPhoto, boolean isPano) {
        return !isPhoto;
    }

    @Override
    protected void shareAsResources(final int eventId, final Activity activity, ShareParams shareParams, ShareType shareType) {
        ShareItemSingle shareItemSingle = ShareSingleUtils.getShareItemSingle(ShareItemSingleOriginal.class, shareParams.mShareItemSingles);
        // scanFile works asynchronously, so the YouTube hand-off and the result event happen in
        // the completion listener, not before this method returns.
        MediaScannerConnection.scanFile(activity, new String[]{shareItemSingle.mTargetPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                YoutubeManager.shareToYoutube(activity, uri);
                // The event reports SHARE_RESOURCE with error code 0 as soon as the hand-off call
                // returns.
                AirShareResultEvent event = new AirShareResultEvent(eventId);
                event.setErrorCode(0);
                event.setShareResult(ShareSingleUtils.ShareResult.SHARE_RESOURCE);
                EventBus.getDefault().post(event);
            }
        });
    }
    
}
