/*
 * Share event for the overall progress of a single share, holding a float that is zero until set.
 */
package com.melsatra.insta360.share.event;

public class AirShareSingleOverAllProgressEvent extends AirShareEvent {
    private float mProgress;

    public AirShareSingleOverAllProgressEvent(int eventId) {
        super(eventId);
    }

    public void setProgress(float progess) {
        mProgress = progess;
    }

    public float getProgress() {
        return mProgress;
    }
}
