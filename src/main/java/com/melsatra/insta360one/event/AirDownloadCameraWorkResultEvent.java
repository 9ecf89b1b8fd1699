/*
 * Carries the AirWork that a result refers to, with the int code passed to BaseEvent; getAirWork
 * returns null until setAirWork runs.
 */
package com.melsatra.insta360one.event;

import com.melsatra.insta360one.model.manager.model.AirWork;

public class AirDownloadCameraWorkResultEvent extends BaseEvent {

    private AirWork mAirWork;

    public AirDownloadCameraWorkResultEvent(int code) {
        super(code);
    }

    public void setAirWork(AirWork airWork) {
        this.mAirWork = airWork;
    }

    public AirWork getAirWork() {
        return mAirWork;
    }
}
