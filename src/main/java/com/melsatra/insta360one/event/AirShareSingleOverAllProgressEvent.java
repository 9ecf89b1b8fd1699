/*
 * Carries overall float progress, 0 until set; it extends BaseEvent directly, so it has no -9999
 * share error.
 */
package com.melsatra.insta360one.event;

public class AirShareSingleOverAllProgressEvent extends BaseEvent {
    public AirShareSingleOverAllProgressEvent(int id) {
        super(id);
    }

    public void setProgress(float progess) {
        this.mProgress = progess;
    }

    public float getProgress() {
        return this.mProgress;
    }

    private float mProgress;
}
