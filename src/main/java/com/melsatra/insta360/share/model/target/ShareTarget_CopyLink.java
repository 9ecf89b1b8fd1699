/*
 * Share destination that reports itself as always installed and link-capable. On a link share it
 * opens ShareLinkSuccessActivity with the link's URL and thumbnail details, then reports success.
 */
package com.melsatra.insta360.share.model.target;

import android.content.Intent;

import com.melsatra.insta360.R;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.event.AirShareResultEvent;
import com.melsatra.insta360.share.ui.ShareLinkSuccessActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * 拷贝链接
 */
public class ShareTarget_CopyLink extends ShareTarget {

    public ShareTarget_CopyLink() {
        super("copy_link", R.string.copy_link_title, R.drawable.ic_copy_link, null);
    }

    @Override
    public boolean isSupportLink() {
        return true;
    }

    @Override
    public boolean isInstalled() {
        return true;
    }

    @Override
    public void shareAsLink(int requestCode, IShareApi.ShareParamsLink params) {
        // params.mActivity must be non-null, because it serves both as the Intent's context and as
        // the caller of startActivity.
        Intent intent = new Intent(params.mActivity, ShareLinkSuccessActivity.class);
        intent.putExtra("share_link_success_page_url", params.mUrl);
        intent.putExtra("share_link_success_page_thumbnail_path", params.mThumbnailPath);
        intent.putExtra("share_link_success_page_thumbnail_url", params.mThumbnailUrl);
        intent.putExtra("share_link_success_page_share_target", ShareTarget_CopyLink.class.getName());
        params.mActivity.startActivity(intent);
        // Success with error code 0 is posted right after startActivity returns, without waiting
        // on the opened screen.
        AirShareResultEvent event = new AirShareResultEvent(requestCode);
        event.setErrorCode(0);
        EventBus.getDefault().post(event);
    }

}
