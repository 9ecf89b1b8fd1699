/*
 * Reports progress on one AirWork: the int code goes to BaseEvent, and the work and an int
 * progress are set afterwards through setters.
 */
package com.melsatra.insta360one.event;

import com.melsatra.insta360one.model.manager.model.AirWork;

public class AirDownloadCameraWorkProgressEvent extends BaseEvent {

    private AirWork mAirWork;
    /**
     * Defaults to 0 until setProgress is called, and no range is enforced here.
     */
    private int mProgress;

    public AirDownloadCameraWorkProgressEvent(int code) {
        super(code);
    }

    public void setAirWork(AirWork airWork) {
        this.mAirWork = airWork;
    }

    public AirWork getAirWork() {
        return mAirWork;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        mProgress = progress;
    }
}
