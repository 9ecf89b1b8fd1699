/*
 * Shares to WhatsApp by opening the app with a link, and declares support for non-panoramic photos
 * and videos.
 */
package com.melsatra.insta360.share.model.target;

import com.melsatra.insta360.R;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.event.AirShareResultEvent;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;

import org.greenrobot.eventbus.EventBus;

public class ShareTarget_Whatsapp extends ShareTarget {

    public ShareTarget_Whatsapp() {
        super("whatsapp", R.string.whatsapp_title, R.drawable.whatsapp, "com.whatsapp");
    }

    @Override
    public boolean isSupportLink() {
        return true;
    }

    @Override
    public boolean isSupportResource(boolean isPhoto, boolean isPano) {
        // Any flat photo or video qualifies, and both panoramic kinds are refused; auto share
        // below follows the same rule.
        return !isPano;
    }

    @Override
    public boolean isSupportAutoShareSource(boolean isPhoto, boolean isPano) {
        return !isPano;
    }

    @Override
    public boolean useBallThumb() {
        return true;
    }

    @Override
    public void shareAsLink(int eventId, IShareApi.ShareParamsLink shareParamsLink) {
        openAppToShareLink(shareParamsLink.mActivity, getShareLinkTitle(shareParamsLink), shareParamsLink.mUrl);

        // Success is posted right after the app is opened, without waiting for any confirmation
        // from WhatsApp.
        AirShareResultEvent event = new AirShareResultEvent(eventId);
        event.setErrorCode(0);
        event.setShareResult(ShareSingleUtils.ShareResult.SHARE_LINK);
        EventBus.getDefault().post(event);
    }
    
}
