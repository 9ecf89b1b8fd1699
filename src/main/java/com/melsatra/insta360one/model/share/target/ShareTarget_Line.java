/*
 * Shares to Line: links go through the base class's system text share, and resources either go
 * through the base class's image share or fall back to scanning the file into the media store.
 * Each path posts an AirShareResultEvent with error code 0 and a SHARE_LINK or
 * LOCAL_SHARE_OPEN_APP result.
 */
package com.melsatra.insta360one.model.share.target;

import android.app.Activity;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.event.AirShareResultEvent;
import com.melsatra.insta360one.model.share.ShareItem;
import com.melsatra.insta360one.model.share.ShareParams;
import com.melsatra.insta360one.model.share.ShareParamsLink;
import com.melsatra.insta360one.model.share.ShareType;
import com.melsatra.insta360one.model.share.ShareUtils;
import com.melsatra.insta360one.model.share.item.ShareItemSingleOriginal;
import com.melsatra.insta360one.util.SystemUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Line
 */

public class ShareTarget_Line extends ShareTarget {

    public ShareTarget_Line() {
        super("line",
                R.string.line_title,
                R.drawable.line,
                "jp.naver.line.android",
                ShareTarget.INSTALL_TIP.LINE,
                10);
    }

    @Override
    public boolean isSupportLink() {
        return true;
    }

    @Override
    public boolean isSupportResource(boolean isPhotoPreview, boolean isAirPano) {
        // Equivalent to !isAirPano || isPhotoPreview: an air panorama is allowed only in photo
        // preview, so (preview true, pano true) is true and (preview false, pano true) is false.
        return !isAirPano || (isPhotoPreview && isAirPano);
    }

    @Override
    public boolean isSupportAutoShareSource(boolean isCapturePhote, boolean isTemplate) {
        // Auto share is allowed only for captured photos that are not templates.
        return !isTemplate && isCapturePhote;
    }

    @Override
    public boolean useBallThumb() {
        return true;
    }

    @Override
    public void shareAsLink(int eventId, ShareParamsLink shareParamsLink) {
        systemShareText(shareParamsLink.mActivity, getWebsiteShareTitle(shareParamsLink), shareParamsLink.mUrl);
        AirShareResultEvent event = new AirShareResultEvent(eventId);
        event.setErrorCode(0);
        event.setShareResult(ShareUtils.ShareResult.SHARE_LINK);
        EventBus.getDefault().post(event);
    }

    /**
     * Only JPEG or PNG files that are not PANORAMA360 are shared as images; videos, other formats
     * and all panoramas are scanned into the media store and reported as LOCAL_SHARE_OPEN_APP.
     */
    @Override
    protected void shareAsResources(int requestId, Activity activity, ShareParams shareParams, ShareType shareType) {
        ShareItem shareItem = ShareUtils.getShareItem(ShareItemSingleOriginal.class, shareParams.mShareItems);
        if (SystemUtils.isJpegOrPng(shareItem.mTargetPath) && shareType != ShareType.PANORAMA360) {
            shareImageAsResources(requestId, activity, shareItem.mTargetPath);
        } else {
            SystemUtils.mediaCenterScanFile(ShareUtils.getShareItem(ShareItemSingleOriginal.class, shareParams.mShareItems).mTargetPath);
            AirShareResultEvent event = new AirShareResultEvent(requestId);
            event.setErrorCode(0);
            event.setShareResult(ShareUtils.ShareResult.LOCAL_SHARE_OPEN_APP);
            EventBus.getDefault().post(event);
        }
    }
}
