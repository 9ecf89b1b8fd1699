/*
 * Progress event holding an array of upload parameters, a progress value and an index, all set
 * through setters. The ints default to 0 and the array to null. The setter keeps the caller's
 * array reference, so later changes to that array show through the getter. It extends BaseEvent
 * directly and carries no error value.
 */
package com.melsatra.insta360.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;
import com.melsatra.insta360.model.manager.UploadParams;

public class AirUploadProgressEvent extends BaseEvent {

    private UploadParams[] mUploadParams;
    private int mProgress;
    private int mIndex;

    public AirUploadProgressEvent(int code) {
        super(code);
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        mProgress = progress;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public void setUploadParams(UploadParams[] uploadParams) {
        mUploadParams = uploadParams;
    }

    public UploadParams[] getUploadParams() {
        return mUploadParams;
    }
}
