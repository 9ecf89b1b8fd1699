/*
 * Declares KakaoStory as a share target for non-panoramic resources and auto-share sources, and
 * adds link sharing: the link is handed to the KakaoStory app and success is posted right away.
 */
package com.melsatra.insta360.share.model.target;

import com.melsatra.insta360.R;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.event.AirShareResultEvent;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;

import org.greenrobot.eventbus.EventBus;

public class ShareTarget_KakoStory extends ShareTarget {

    public ShareTarget_KakoStory() {
        super("kakaostory", R.string.kakaostory_title, R.drawable.kakaostory, "com.kakao.story");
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
    public void shareAsLink(int eventId, IShareApi.ShareParamsLink shareParamsLink) {
        // The title comes from the base class helper, and the link is passed to the app to share.
        openAppToShareLink(shareParamsLink.mActivity, getShareLinkTitle(shareParamsLink), shareParamsLink.mUrl);
        // The event is posted right after the app is opened, with error code 0 and SHARE_LINK,
        // whatever the user then does in KakaoStory.
        AirShareResultEvent event = new AirShareResultEvent(eventId);
        event.setShareResult(ShareSingleUtils.ShareResult.SHARE_LINK);
        event.setErrorCode(0);
        EventBus.getDefault().post(event);
    }
}
