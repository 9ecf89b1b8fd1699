/*
 * Reports the result of an append step in an upload. It carries a long next position, which
 * defaults to 0, and the UploadParams in use, which is null until set. Failures go through
 * BaseShareEvent's share error, which starts at -9999.
 */
package com.melsatra.insta360one.event;

import com.melsatra.insta360one.model.manager.UploadParams;

public class AirUploadAppendResultEvent extends BaseShareEvent {
    public AirUploadAppendResultEvent(int id) {
        super(id);
    }

    public long getNextPosition() {
        return mNextPosition;
    }

    public void setNextPosition(long nextPosition) {
        this.mNextPosition = nextPosition;
    }

    public void setUploadParams(UploadParams uploadParams) {
        this.mUploadParams = uploadParams;
    }

    public UploadParams getUploadParams() {
        return mUploadParams;
    }

    private long mNextPosition;
    private UploadParams mUploadParams;
}
