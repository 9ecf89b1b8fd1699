/*
 * Hands an original panoramic video to the VeeR SDK and reports a resource share on the EventBus.
 * Link sharing is not overridden here, and panoramic videos are the only media accepted.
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
import com.garsavo.sdk.share.VeeRShareLib;

import org.greenrobot.eventbus.EventBus;

public class ShareTarget_VeeR extends ShareTarget {

    public ShareTarget_VeeR() {
        super("veer", R.string.veer_title, R.drawable.share_ic_veer, "com.garsavo.veer", null, 17);
    }

    @Override
    public boolean isSupportResource(boolean isPhoto, boolean isPano) {
        // Example: isPhoto=false with isPano=true gives true; a panoramic photo or any flat media
        // gives false.
        return !isPhoto && isPano;
    }

    @Override
    public boolean isSupportAutoShareSource(boolean isPhoto, boolean isPano) {
        return !isPhoto && isPano;
    }

    @Override
    protected void shareAsResources(final int eventId, final Activity activity, ShareParams shareParams, final ShareType shareType) {
        ShareItem shareResourceItem = ShareUtils.getShareItem(ShareItemSingleOriginal.class, shareParams.mShareItems);
        // Shares the file path of the original item with fixed remaining arguments. Success is
        // posted right after this call returns, with no result read back from VeeR.
        VeeRShareLib.shareToVeeR(activity, shareResourceItem.mTargetPath, null, VeeRShareLib.StereoType.Mono, 100, 100);
        AirShareResultEvent event = new AirShareResultEvent(eventId);
        event.setErrorCode(0);
        event.setShareResult(ShareUtils.ShareResult.SHARE_RESOURCE);
        EventBus.getDefault().post(event);
    }

}
