/*
 * Share event that carries a float progress value beside the inherited error; the progress is zero
 * until set.
 */
package com.melsatra.insta360.share.event;

public class AirShareProgressEvent extends AirShareEvent {

    private float mProgress;

    public AirShareProgressEvent(int eventId) {
        super(eventId);
    }

    public float getProgress() {
        return mProgress;
    }

    public void setProgress(float progress) {
        mProgress = progress;
    }

}
