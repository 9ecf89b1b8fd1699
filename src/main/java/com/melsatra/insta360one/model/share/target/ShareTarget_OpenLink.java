/*
 * Opens the shared link in the app's own WebviewActivity instead of another app; it is always
 * installed, supports links only and posts no result event.
 */
package com.melsatra.insta360one.model.share.target;

import android.content.Intent;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.share.ShareParamsLink;
import com.melsatra.insta360one.ui.main.WebviewActivity;

public class ShareTarget_OpenLink extends ShareTarget {

    public ShareTarget_OpenLink() {
        super("open_link", R.string.open_link_title, R.drawable.ic_open_link, null, null, 0);
    }

    @Override
    public boolean isInstalled() {
        return true;
    }

    @Override
    public boolean isSupportLink() {
        return true;
    }

    @Override
    public void shareAsLink(int eventId, ShareParamsLink shareParamsLink) {
        // Appends the two flags with the right separator: a URL without '?' gets
        // '?noad=true&ref=insta360air', and one that already has a query gets
        // '&noad=true&ref=insta360air'. mUrl on the passed params is rewritten in place.
        if(shareParamsLink.mUrl.contains("?"))
            shareParamsLink.mUrl += "&noad=true&ref=insta360air";
        else
            shareParamsLink.mUrl += "?noad=true&ref=insta360air";
        Intent intent = new Intent(shareParamsLink.mActivity, WebviewActivity.class);
        intent.putExtra("webview_page_url", shareParamsLink.mUrl);
        shareParamsLink.mActivity.startActivity(intent);
    }
}
