/*
 * Overall result event for a single share, holding a ShareResult together with an error value.
 */
package com.melsatra.insta360.share.event;

import com.melsatra.insta360.share.model.single.ShareSingleUtils;

public class AirShareSingleOverAllResultEvent extends AirShareEvent {

    /**
     * This field shadows the base class error, because setError and getError are overridden to use
     * it. It therefore starts at 0 rather than the base default, and the inherited field is left
     * at its default.
     */
    private int mError;
    private ShareSingleUtils.ShareResult mShareResult;

    public AirShareSingleOverAllResultEvent(int eventId) {
        super(eventId);
    }

    @Override
    public void setError(int error) {
        mError = error;
    }

    @Override
    public int getError() {
        return mError;
    }

    public ShareSingleUtils.ShareResult getShareResult() {
        return mShareResult;
    }

    public void setShareResult(ShareSingleUtils.ShareResult shareResult) {
        mShareResult = shareResult;
    }

}
