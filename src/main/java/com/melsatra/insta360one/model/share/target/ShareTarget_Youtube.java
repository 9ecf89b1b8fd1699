/*
 * Shares non-photo media to YouTube. Android's media scanner first indexes the original file, and
 * the resulting content Uri is then handed to YoutubeManager. The success event is posted inside
 * the scan callback, so it arrives only after the scan completes and the hand-off is made. No link
 * sharing is overridden here.
 */
package com.melsatra.insta360one.model.share.target;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.event.AirShareResultEvent;
import com.melsatra.insta360one.model.share.ShareItem;
import com.melsatra.insta360one.model.share.ShareParams;
import com.melsatra.insta360one.model.share.ShareType;
import com.melsatra.insta360one.model.share.ShareUtils;
import com.melsatra.insta360one.model.share.item.ShareItemSingleOriginal;
import com.melsatra.insta360one.model.share.platform.YoutubeManager;

import org.greenrobot.eventbus.EventBus;

public class ShareTarget_Youtube extends ShareTarget {

    public ShareTarget_Youtube() {
        super("youtube", R.string.youtube_title, R.drawable.youtube, "com.google.android.youtube", INSTALL_TIP.YOUTUBE, 11);
    }

    @Override
    public boolean isSupportResource(boolean isPhoto, boolean isPano) {
        // Any video qualifies, panoramic or flat; every photo is refused.
        return !isPhoto;
    }

    @Override
    public boolean isSupportAutoShareSource(boolean isPhoto, boolean isPano) {
        return !isPhoto;
    }

    @Override
    protected void shareAsResources(final int eventId, final Activity activity, ShareParams shareParams, final ShareType shareType) {
        ShareItem shareResourceItem = ShareUtils.getShareItem(ShareItemSingleOriginal.class, shareParams.mShareItems);
        MediaScannerConnection.scanFile(activity, new String[]{shareResourceItem.mTargetPath}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        // YoutubeManager receives the Uri reported by the scan, not the file path.
                        YoutubeManager.shareToYoutube(activity, uri);
                        AirShareResultEvent event = new AirShareResultEvent(eventId);
                        event.setErrorCode(0);
                        event.setShareResult(ShareUtils.ShareResult.SHARE_RESOURCE);
                        EventBus.getDefault().post(event);
                    }
                });
    }

}
