/*
 * Carries a float share progress, which stays 0 until setProgress is called, alongside BaseEvent's
 * id and error code.
 */
package com.melsatra.insta360one.event;

public class AirShareProgressEvent extends BaseEvent {
    public AirShareProgressEvent(int id) {
        super(id);
    }

    public float getProgress() {
        return mProgress;
    }

    public void setProgress(float progress) {
        this.mProgress = progress;
    }

    private float mProgress;

}
