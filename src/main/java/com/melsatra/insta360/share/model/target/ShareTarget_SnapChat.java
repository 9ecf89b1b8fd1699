/*
 * Shares flat JPEG or PNG images to Snapchat through the inherited image share. Anything else is
 * only registered with the media store, and the caller is told to open the app by hand. Both
 * outcomes are reported with an AirShareResultEvent on the EventBus.
 */
package com.melsatra.insta360.share.model.target;

import android.app.Activity;

import com.melsatra.insta360.R;
import com.melsatra.insta360.share.event.AirShareResultEvent;
import com.melsatra.insta360.share.model.single.ShareParams;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;
import com.melsatra.insta360.share.model.single.ShareType;
import com.melsatra.insta360.share.model.single.item.ShareItemSingle;
import com.melsatra.insta360.share.model.single.item.ShareItemSingleOriginal;
import com.melsatra.insta360.util.SystemUtils;

import org.greenrobot.eventbus.EventBus;

public class ShareTarget_SnapChat extends ShareTarget {

    public ShareTarget_SnapChat() {
        super("snapchat", R.string.snapchat_title, R.drawable.snapchat_big, "com.snapchat.android");
    }

    @Override
    public boolean isSupportResource(boolean isPhoto, boolean isPano) {
        return !isPano;
    }

    @Override
    public boolean isSupportAutoShareSource(boolean isPhoto, boolean isPano) {
        return !isPano && isPhoto;
    }

    @Override
    protected void shareAsResources(int eventId, Activity activity, ShareParams shareParams, ShareType type) {
        ShareItemSingle shareItemSingle = ShareSingleUtils.getShareItemSingle(ShareItemSingleOriginal.class, shareParams.mShareItemSingles);
        // Both checks must pass: the original file must be JPEG or PNG and the type must not be
        // PANORAMA360; e.g. a PNG exported as PANORAMA360 takes the else branch.
        if (SystemUtils.isJpegOrPng(shareItemSingle.mTargetPath) && type != ShareType.PANORAMA360) {
            shareImageAsResources(eventId, activity, shareItemSingle.mTargetPath);
        } else {
            // Scans the same original path again so it appears in the gallery, then posts
            // LOCAL_SHARE_OPEN_APP with error code 0.
            SystemUtils.mediaCenterScanFile(ShareSingleUtils.getShareItemSingle(ShareItemSingleOriginal.class, shareParams.mShareItemSingles).mTargetPath);
            AirShareResultEvent event = new AirShareResultEvent(eventId);
            event.setErrorCode(0);
            event.setShareResult(ShareSingleUtils.ShareResult.LOCAL_SHARE_OPEN_APP);
            EventBus.getDefault().post(event);
        }
    }
}
