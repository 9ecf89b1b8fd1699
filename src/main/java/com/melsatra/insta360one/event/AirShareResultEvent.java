/*
 * Reports a share outcome as a ShareUtils.ShareResult, which is null until setShareResult runs;
 * errors go through BaseShareEvent's separate setError.
 */
package com.melsatra.insta360one.event;

import com.melsatra.insta360one.model.share.ShareUtils;

public class AirShareResultEvent extends BaseShareEvent {
    public AirShareResultEvent(int id) {
        super(id);
    }

    public ShareUtils.ShareResult getShareResult() {
        return this.mShareResult;
    }

    public void setShareResult(ShareUtils.ShareResult result) {
        this.mShareResult = result;
    }

    private ShareUtils.ShareResult mShareResult;
}
