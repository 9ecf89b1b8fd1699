/*
 * Shares links to WhatsApp by passing the share title and URL to the base class's systemShareText.
 * A link-share success event is posted right after that call. Resource sharing is not overridden
 * here, and only non-panoramic media are marked as supported.
 */
package com.melsatra.insta360one.model.share.target;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.event.AirShareResultEvent;
import com.melsatra.insta360one.model.share.ShareParamsLink;
import com.melsatra.insta360one.model.share.ShareUtils;

import org.greenrobot.eventbus.EventBus;

public class ShareTarget_Whatsapp extends ShareTarget {

    public ShareTarget_Whatsapp() {
        super("whatsapp", R.string.whatsapp_title, R.drawable.whatsapp, "com.whatsapp", INSTALL_TIP.WHATSAPP, 8);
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
        return !isPano;
    }

    @Override
    public boolean useBallThumb() {
        return true;
    }

    @Override
    public void shareAsLink(int eventId, final ShareParamsLink shareParams) {
        systemShareText(shareParams.mActivity, getWebsiteShareTitle(shareParams), shareParams.mUrl);
        // Posted without any result from the chosen app, so it only reports that the share was
        // launched.
        AirShareResultEvent event = new AirShareResultEvent(eventId);
        event.setErrorCode(0);
        event.setShareResult(ShareUtils.ShareResult.SHARE_LINK);
        EventBus.getDefault().post(event);
    }

}
