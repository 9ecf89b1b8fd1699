/*
 * Opens the shared URL in the in-app WebviewActivity instead of sending it anywhere, then posts an
 * AirShareResultEvent with error code 0 for the caller's eventId. No external app is involved, so
 * isInstalled reports true.
 */
package com.melsatra.insta360.share.model.target;

import android.content.Intent;

import com.melsatra.insta360.R;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.event.AirShareResultEvent;
import com.melsatra.insta360.ui.main.WebviewActivity;

import org.greenrobot.eventbus.EventBus;

public class ShareTarget_OpenLink extends ShareTarget {

    public ShareTarget_OpenLink() {

        super("open_link", R.string.open_link_title, R.drawable.ic_open_link, null);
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
    public void shareAsLink(int eventId, IShareApi.ShareParamsLink shareParamsLink) {

        Intent intent = new Intent(shareParamsLink.mActivity, WebviewActivity.class);
        // The URL extra is added without a null check, and the event below carries only the error
        // code, with no share result set.
        intent.putExtra("webview_page_url", shareParamsLink.mUrl);
        shareParamsLink.mActivity.startActivity(intent);

        AirShareResultEvent event = new AirShareResultEvent(eventId);
        event.setErrorCode(0);
        EventBus.getDefault().post(event);
    }

}
