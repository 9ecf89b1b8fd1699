/*
 * Share event that carries a ShareSingleUtils.ShareResult beside the inherited error value; the
 * result stays null until setShareResult is called.
 */
package com.melsatra.insta360.share.event;

import com.melsatra.insta360.share.model.single.ShareSingleUtils;

public class AirShareResultEvent extends AirShareEvent {

    private ShareSingleUtils.ShareResult mShareResult;

    public AirShareResultEvent(int eventId) {
        super(eventId);
    }

    public ShareSingleUtils.ShareResult getShareResult() {
        return mShareResult;
    }

    public void setShareResult(ShareSingleUtils.ShareResult shareResult) {
        mShareResult = shareResult;
    }

}
