/*
 * Handles a link share by opening ShareLinkSuccessActivity with the URL and thumbnail data as
 * extras, then posting a SHARE_LINK result event. No external app is involved, so isInstalled
 * always reports true and the base constructor gets a null package name.
 */
package com.melsatra.insta360.share.model.target;

import android.content.Intent;

import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.event.AirShareResultEvent;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;
import com.melsatra.insta360.share.ui.ShareLinkSuccessActivity;

import org.greenrobot.eventbus.EventBus;

public class ShareTarget_Link extends ShareTarget {

    public ShareTarget_Link() {
        super("link",
                R.string.link_title,
                R.drawable.ic_link,
                null);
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
    public void shareAsLink(int eventId, IShareApi.ShareParamsLink shareParamsLink) {
        Intent intent = new Intent(shareParamsLink.mActivity, ShareLinkSuccessActivity.class);
        // Each extra is added only when non-null, so the receiving activity must cope with any of
        // the three keys being absent.
        if (shareParamsLink.mUrl != null) {
            intent.putExtra("share_link_success_page_url", shareParamsLink.mUrl);
        }
        if (shareParamsLink.mThumbnailUrl != null) {
            intent.putExtra("share_link_success_page_thumbnail_url", shareParamsLink.mThumbnailUrl);
        }
        if (shareParamsLink.mThumbnailPath != null) {
            intent.putExtra("share_link_success_page_thumbnail_path", shareParamsLink.mThumbnailPath);
        }
        shareParamsLink.mActivity.startActivity(intent);

        // The event is posted right after startActivity returns, not after the user acts on the
        // new screen.
        AirShareResultEvent event = new AirShareResultEvent(eventId);
        event.setErrorCode(0);
        event.setShareResult(ShareSingleUtils.ShareResult.SHARE_LINK);
        EventBus.getDefault().post(event);
    }
}
