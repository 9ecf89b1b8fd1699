/*
 * Shares links to KakaoStory through the base class's system text share and reports a SHARE_LINK
 * result. Resources that are not air panoramas are allowed, and template sources are excluded from
 * auto share.
 */
package com.melsatra.insta360one.model.share.target;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.event.AirShareResultEvent;
import com.melsatra.insta360one.model.share.ShareParamsLink;
import com.melsatra.insta360one.model.share.ShareUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * KakaoStory
 */

public class ShareTarget_KakoStory extends ShareTarget {

    public ShareTarget_KakoStory() {
        super("kakaoStory",
                R.string.kakaostory_title,
                R.drawable.kakaostory,
                "com.kakao.story",
                ShareTarget.INSTALL_TIP.KAKAOSTORY,
                13);
    }

    @Override
    public boolean isSupportLink() {
        return true;
    }

    @Override
    public boolean isSupportResource(boolean isPhotoPreview, boolean isAirPano) {
        return !isAirPano;
    }

    @Override
    public boolean isSupportAutoShareSource(boolean isCapturePhote, boolean isTemplate) {
        return !isTemplate;
    }

    /**
     * The success event is posted right after the text share starts, so it records only that the
     * share was handed off, not its outcome.
     */
    @Override
    public void shareAsLink(int requestId, ShareParamsLink shareParamsLink) {
        systemShareText(shareParamsLink.mActivity, getWebsiteShareTitle(shareParamsLink), shareParamsLink.mUrl);
        AirShareResultEvent event = new AirShareResultEvent(requestId);
        event.setShareResult(ShareUtils.ShareResult.SHARE_LINK);
        event.setErrorCode(0);
        EventBus.getDefault().post(event);
    }
}
