/*
 * Shares a link by opening ShareLinkSuccessActivity with the URL and thumbnail details as intent
 * extras, then posts a SHARE_LINK result with error code 0. It has no package or install tip, and
 * isInstalled returns true so it is always offered.
 */
package com.melsatra.insta360one.model.share.target;

import android.content.Intent;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.event.AirShareResultEvent;
import com.melsatra.insta360one.model.share.ShareParamsLink;
import com.melsatra.insta360one.model.share.ShareUtils;
import com.melsatra.insta360one.ui.share.ShareLinkSuccessActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * Link
 */

public class ShareTarget_Link extends ShareTarget {

    public ShareTarget_Link() {
        super("link",
                R.string.link_title,
                R.drawable.ic_link,
                null,
                null,
                0);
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
     * The event is posted right after startActivity returns, so it does not wait for anything the
     * opened screen does.
     */
    @Override
    public void shareAsLink(int requestId, ShareParamsLink shareParamsLink) {
        Intent intent = new Intent(shareParamsLink.mActivity, ShareLinkSuccessActivity.class);
        // Each extra is added only when its value is non-null, so the receiving activity must
        // handle any of the three keys being absent.
        if (shareParamsLink.mUrl != null) {
            intent.putExtra("url", shareParamsLink.mUrl);
        }
        if (shareParamsLink.mThumbnailUrl != null) {
            intent.putExtra("thumbnailUrl", shareParamsLink.mThumbnailUrl);
        }
        if (shareParamsLink.mThumbnailPath != null) {
            intent.putExtra("thumbnailPath", shareParamsLink.mThumbnailPath);
        }
        shareParamsLink.mActivity.startActivity(intent);

        AirShareResultEvent event = new AirShareResultEvent(requestId);
        event.setErrorCode(0);
        event.setShareResult(ShareUtils.ShareResult.SHARE_LINK);
        EventBus.getDefault().post(event);
    }
}
