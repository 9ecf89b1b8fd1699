/*
 * Copy-link target with no app package, which always reports itself installed and supports links;
 * sharing a link opens the link-success screen with the url and thumbnails.
 */
package com.melsatra.insta360one.model.share.target;

import android.content.Intent;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.share.ShareParamsLink;
import com.melsatra.insta360one.ui.share.ShareLinkSuccessActivity;

public class ShareTarget_CopyLink extends ShareTarget {

    public ShareTarget_CopyLink() {
        super(ID.copy_link, R.string.copy_link_title, R.drawable.ic_copy_link, null, null, 0);
    }

    @Override
    public boolean isSupportLink() {
        return true;
    }

    @Override
    public boolean isInstalled() {
        // No package lookup is done, since this target has no app to check.
        return true;
    }

    @Override
    public void shareAsLink(int eventId, ShareParamsLink shareParamsLink) {
        Intent intent = new Intent(shareParamsLink.mActivity, ShareLinkSuccessActivity.class);
        intent.putExtra("url", shareParamsLink.mUrl);
        intent.putExtra("thumbnailPath", shareParamsLink.mThumbnailPath);
        intent.putExtra("thumbnailUrl", shareParamsLink.mThumbnailUrl);
        intent.putExtra("webview_player", "webview_player");
        // The screen is started from the activity stored in the link params.
        shareParamsLink.mActivity.startActivity(intent);
    }

}
