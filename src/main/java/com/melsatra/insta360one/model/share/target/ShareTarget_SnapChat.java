/*
 * Share target for the SnapChat app with an empty install tip. It is offered only for non-panorama
 * media, and for auto-share only of non-panorama photos. A JPEG or PNG target path goes to the
 * inherited image share unless the share type is PANORAMA360. Other files and 360 panoramas are
 * only scanned into the media store and reported as LOCAL_SHARE_OPEN_APP.
 */
package com.melsatra.insta360one.model.share.target;

import android.app.Activity;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.event.AirShareResultEvent;
import com.melsatra.insta360one.model.share.ShareItem;
import com.melsatra.insta360one.model.share.ShareParams;
import com.melsatra.insta360one.model.share.ShareType;
import com.melsatra.insta360one.model.share.ShareUtils;
import com.melsatra.insta360one.model.share.item.ShareItemSingleOriginal;
import com.melsatra.insta360one.util.SystemUtils;

import org.greenrobot.eventbus.EventBus;

public class ShareTarget_SnapChat extends ShareTarget {

    public ShareTarget_SnapChat() {
        super("snapchat", R.string.snapchat_title, R.drawable.snapchat_big, "com.snapchat.android", "", 14);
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
    protected void shareAsResources(int eventId, Activity activity, ShareParams shareParams, ShareType shareType) {
        final ShareItem shareItem = ShareUtils.getShareItem(ShareItemSingleOriginal.class, shareParams.mShareItems);

        // Either condition sends the file to the scan-only branch: for example a video file with
        // any share type, or a JPEG shared as PANORAMA360.
        if(!SystemUtils.isJpegOrPng(shareItem.mTargetPath) || shareType == ShareType.PANORAMA360){
            SystemUtils.mediaCenterScanFile(ShareUtils.getShareItem(ShareItemSingleOriginal.class, shareParams.mShareItems).mTargetPath);
            AirShareResultEvent event = new AirShareResultEvent(eventId);
            event.setErrorCode(0);
            event.setShareResult(ShareUtils.ShareResult.LOCAL_SHARE_OPEN_APP);
            EventBus.getDefault().post(event);
        }else {
            shareImageAsResources(eventId, activity, shareItem.mTargetPath);
        }
    }

}
