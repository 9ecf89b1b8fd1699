/*
 * Reports an overall single-share outcome as a ShareResult, which is null until set, plus an int
 * error.
 */
package com.melsatra.insta360one.event;

import com.melsatra.insta360one.model.share.ShareUtils;

public class AirShareSingleOverAllResultEvent extends BaseEvent {
    public AirShareSingleOverAllResultEvent(int id) {
        super(id);
    }

    public void setError(int error) {
        this.mError = error;
    }

    public int getError() {
        return this.mError;
    }

    public ShareUtils.ShareResult getShareResult() {
        return this.mShareResult;
    }

    public void setShareResult(ShareUtils.ShareResult result) {
        this.mShareResult = result;
    }

    /**
     * Starts at 0, not -9999, because this class extends BaseEvent rather than BaseShareEvent, and
     * it is independent of BaseEvent's own error code.
     */
    private int mError;
    private ShareUtils.ShareResult mShareResult;
}
