/*
 * Shares to LINE: links go through the base class's openAppToShareLink, and resources are either
 * handed over as an image or scanned into the media store so the file can be picked up once the
 * app is opened. Each path ends with an AirShareResultEvent on EventBus keyed by the caller's
 * eventId.
 */
package com.melsatra.insta360.share.model.target;

import android.app.Activity;

import com.melsatra.insta360.R;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.event.AirShareResultEvent;
import com.melsatra.insta360.share.model.single.ShareParams;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;
import com.melsatra.insta360.share.model.single.ShareType;
import com.melsatra.insta360.share.model.single.item.ShareItemSingle;
import com.melsatra.insta360.share.model.single.item.ShareItemSingleOriginal;
import com.melsatra.insta360.util.SystemUtils;

import org.greenrobot.eventbus.EventBus;

public class ShareTarget_Line extends ShareTarget {

    public ShareTarget_Line() {

        super("line", R.string.line_title, R.drawable.line, "jp.naver.line.android");
    }

    @Override
    public boolean isSupportLink() {

        return true;
    }

    @Override
    public boolean isSupportResource(boolean isPhoto, boolean isPano) {

        // Reduces to !isPano || isPhoto: a non-panorama always passes, and a panorama passes only
        // as a photo; e.g. isPhoto=false, isPano=true gives false, while isPhoto=true, isPano=true
        // gives true.
        return !isPano || (isPhoto && isPano);
    }

    @Override
    public boolean isSupportAutoShareSource(boolean isPhoto, boolean isPano) {

        // Stricter than isSupportResource: only non-panorama photos qualify for auto-share, so a
        // panoramic photo can be shared manually but not auto-shared.
        return !isPano && isPhoto;
    }

    @Override
    public boolean useBallThumb() {

        return true;
    }

    @Override
    public void shareAsLink(int eventId, IShareApi.ShareParamsLink shareParamsLink) {

        openAppToShareLink(shareParamsLink.mActivity, getShareLinkTitle(shareParamsLink), shareParamsLink.mUrl);

        AirShareResultEvent event = new AirShareResultEvent(eventId);
        event.setErrorCode(0);
        event.setShareResult(ShareSingleUtils.ShareResult.SHARE_LINK);
        EventBus.getDefault().post(event);
    }

    @Override
    protected void shareAsResources(int eventId, Activity activity, ShareParams shareParams, ShareType shareType) {

        ShareItemSingle shareItemSingle = ShareSingleUtils.getShareItemSingle(ShareItemSingleOriginal.class, shareParams.mShareItemSingles);
        // Image sharing needs both a JPEG/PNG target file and a share type other than PANORAMA360;
        // a panoramic JPEG therefore takes the scan branch.
        if (SystemUtils.isJpegOrPng(shareItemSingle.mTargetPath) && shareType != ShareType.PANORAMA360) {
            shareImageAsResources(eventId, activity, shareItemSingle.mTargetPath);
        } else {
            // The scan only registers the file with the media store; the result reports
            // LOCAL_SHARE_OPEN_APP rather than a direct share.
            SystemUtils.mediaCenterScanFile(ShareSingleUtils.getShareItemSingle(ShareItemSingleOriginal.class,
                    shareParams.mShareItemSingles).mTargetPath);

            AirShareResultEvent event = new AirShareResultEvent(eventId);
            event.setErrorCode(0);
            event.setShareResult(ShareSingleUtils.ShareResult.LOCAL_SHARE_OPEN_APP);
            EventBus.getDefault().post(event);
        }

    }

}
