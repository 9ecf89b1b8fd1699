/*
 * Share destination that reports itself as always installed and link-capable. When asked to share
 * a link, it reports success at once without reading the link parameters or opening anything.
 */
package com.melsatra.insta360.share.model.target;

import com.melsatra.insta360.R;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.event.AirShareResultEvent;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;

import org.greenrobot.eventbus.EventBus;

public class ShareTarget_Community extends ShareTarget {

    public ShareTarget_Community() {
        super("community", R.string.insta_community_title, R.drawable.share_ic_community, null);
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


    @Override
    public void shareAsLink(int requestCode, IShareApi.ShareParamsLink params) {
        // Posts synchronously on the calling thread with error code 0 and the community share
        // result, so subscribers see success before this method returns.
        AirShareResultEvent event = new AirShareResultEvent(requestCode);
        event.setErrorCode(0);
        event.setShareResult(ShareSingleUtils.ShareResult.SHARE_LINK_TO_INSTA_COMMUNITY);
        EventBus.getDefault().post(event);
    }

}
