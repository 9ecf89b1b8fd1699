/*
 * Link-only share target for the messaging app named by its package: the link goes out through
 * systemShareText with the site share title and URL. A SHARE_LINK success is posted as soon as
 * that call returns. Resources and auto-share are offered only for non-panorama media.
 */
package com.melsatra.insta360one.model.share.target;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.event.AirShareResultEvent;
import com.melsatra.insta360one.model.share.ShareParamsLink;
import com.melsatra.insta360one.model.share.ShareUtils;

import org.greenrobot.eventbus.EventBus;

public class ShareTarget_Messenger extends ShareTarget {

    public ShareTarget_Messenger() {
        super("messenger", R.string.messenger_title, R.drawable.messenger, "com.facebook.orca", INSTALL_TIP.MESSENGER, 9);
    }

    @Override
    public boolean isSupportLink() {
        return true;
    }

    @Override
    public boolean isSupportResource(boolean photo, boolean isPano) {
        return !isPano;
    }

    @Override
    public boolean isSupportAutoShareSource(boolean photo, boolean isPano) {
        return !isPano;
    }

    @Override
    public void shareAsLink(int eventId, ShareParamsLink shareParamsLink) {
        systemShareText(shareParamsLink.mActivity, getWebsiteShareTitle(shareParamsLink), shareParamsLink.mUrl);

        AirShareResultEvent event = new AirShareResultEvent(eventId);
        event.setErrorCode(0);
        event.setShareResult(ShareUtils.ShareResult.SHARE_LINK);
        EventBus.getDefault().post(event);
    }
}
