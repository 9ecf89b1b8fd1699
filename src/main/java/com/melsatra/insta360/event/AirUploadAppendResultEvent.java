/*
 * Upload result event that adds a next position (a long, 0 until set) and the upload parameters.
 * Through BaseUploadEvent it also carries an error value, which starts at the framework ERROR code
 * until setError is called.
 */
package com.melsatra.insta360.event;

import com.melsatra.insta360.model.manager.UploadParams;

public class AirUploadAppendResultEvent extends BaseUploadEvent {

    private long mNextPosition;
    private UploadParams mUploadParams;

    public AirUploadAppendResultEvent(int code) {
        super(code);
    }

    public long getNextPosition() {
        return mNextPosition;
    }

    public void setNextPosition(long nextPosition) {
        mNextPosition = nextPosition;
    }

    public void setUploadParams(UploadParams uploadParams) {
        mUploadParams = uploadParams;
    }

    public UploadParams getUploadParams() {
        return mUploadParams;
    }
}
