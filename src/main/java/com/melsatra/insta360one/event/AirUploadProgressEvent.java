/*
 * Reports int upload progress together with an int index and the whole UploadParams array; both
 * ints default to 0 and the array to null.
 */
package com.melsatra.insta360one.event;

import com.melsatra.insta360one.model.manager.UploadParams;

public class AirUploadProgressEvent extends BaseEvent {
    public AirUploadProgressEvent(int id) {
        super(id);
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        this.mProgress = progress;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        this.mIndex = index;
    }

    public void setUploadParams(UploadParams[] params) {
        this.mUploadParams = params;
    }

    public UploadParams[] getUploadParams() {
        return mUploadParams;
    }

    private int mProgress;
    /**
     * Nothing here ties mIndex to the length of mUploadParams, so a reader must check the range
     * before indexing the array.
     */
    private int mIndex;
    private UploadParams[] mUploadParams;
}
