/*
 * Hands panoramic videos to the VeeR app through VeeRShareLib and reports the share as done at
 * once. Only resources that are pano and not photos are accepted, for both manual and auto share.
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
import com.garsavo.sdk.share.VeeRShareLib;

import org.greenrobot.eventbus.EventBus;

public class ShareTarget_VeeR extends ShareTarget {

    public ShareTarget_VeeR() {
        super("veer", R.string.veer_title, R.drawable.share_ic_veer, "com.garsavo.veer");
    }

    @Override
    public boolean isSupportResource(boolean isPhoto, boolean isPano) {
        // E.g. a pano video gives true, while a pano photo or a flat video gives false.
        return !isPhoto && isPano;
    }

    @Override
    public boolean isSupportAutoShareSource(boolean isPhoto, boolean isPano) {
        return !isPhoto && isPano;
    }

    @Override
    protected void shareAsResources(int eventId, Activity activity, ShareParams shareParams, ShareType type) {
        ShareItemSingle shareItemSingle = ShareSingleUtils.getShareItemSingle(ShareItemSingleOriginal.class, shareParams.mShareItemSingles);
        // Passes the original item's target path as Mono; the null and the two numbers go to the
        // library as they stand.
        VeeRShareLib.shareToVeeR(activity, shareItemSingle.mTargetPath, null, VeeRShareLib.StereoType.Mono, 100, 100);
        // SHARE_RESOURCE is posted as soon as the call returns, without waiting for any result
        // from VeeR.
        AirShareResultEvent event = new AirShareResultEvent(eventId);
        event.setErrorCode(0);
        event.setShareResult(ShareSingleUtils.ShareResult.SHARE_RESOURCE);
        EventBus.getDefault().post(event);
    }
}
