/*
 * Shares only links to the in-app community by posting a SHARE_LINK_TO_INSTA_COMMUNITY result with
 * error code 0, and opens no other app. It has no package or install tip, and isInstalled returns
 * true so it is always offered.
 */
package com.melsatra.insta360one.model.share.target;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.event.AirShareResultEvent;
import com.melsatra.insta360one.model.share.ShareParamsLink;
import com.melsatra.insta360one.model.share.ShareUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Insta Community
 */

public class ShareTarget_InstaCommunity extends ShareTarget {

    public ShareTarget_InstaCommunity() {
        super("insta_community",
                R.string.insta_community_title,
                R.drawable.share_ic_community,
                null,
                null,
                16);
    }

    @Override
    public boolean isSupportLink() {
        return true;
    }

    @Override
    public boolean useBallThumb() {
        return true;
    }

    @Override
    public boolean isInstalled() {
        return true;
    }

    /**
     * Nothing is sent here; it only posts the result and leaves the handling to whoever receives
     * the event.
     */
    @Override
    public void shareAsLink(int requestId, ShareParamsLink shareParamsLink) {
        AirShareResultEvent event = new AirShareResultEvent(requestId);
        event.setErrorCode(0);
        event.setShareResult(ShareUtils.ShareResult.SHARE_LINK_TO_INSTA_COMMUNITY);
        EventBus.getDefault().post(event);
    }
}
