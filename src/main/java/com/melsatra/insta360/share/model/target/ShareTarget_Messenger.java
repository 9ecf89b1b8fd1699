/*
 * Declares a Messenger target that shares links by opening the app through the base class's
 * openAppToShareLink and then posting a SHARE_LINK result for the caller's eventId. Resources and
 * auto-share are allowed for any non-panorama input.
 */
package com.melsatra.insta360.share.model.target;

import com.melsatra.insta360.R;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.event.AirShareResultEvent;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;

import org.greenrobot.eventbus.EventBus;

public class ShareTarget_Messenger extends ShareTarget {

    public ShareTarget_Messenger() {

        super("messenger", R.string.messenger_title, R.drawable.messenger, "com.facebook.orca");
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

        // The result event is posted right after openAppToShareLink returns, with error code 0
        // whatever the user then does in the other app.
        openAppToShareLink(shareParamsLink.mActivity, getShareLinkTitle(shareParamsLink), shareParamsLink.mUrl);

        AirShareResultEvent event = new AirShareResultEvent(eventId);
        event.setErrorCode(0);
        event.setShareResult(ShareSingleUtils.ShareResult.SHARE_LINK);
        EventBus.getDefault().post(event);
    }
}
