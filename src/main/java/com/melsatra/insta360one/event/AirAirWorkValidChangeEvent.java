/*
 * Carries one AirWork through setAirWork and getAirWork; the getter returns null until the setter
 * has run.
 */
package com.melsatra.insta360one.event;

import com.melsatra.insta360one.model.manager.model.AirWork;

public class AirAirWorkValidChangeEvent extends BaseEvent{

    private AirWork mAirWork;

    public AirAirWorkValidChangeEvent(int msgId) {
        super(msgId);
    }

    public void setAirWork(AirWork airWork) {
        mAirWork = airWork;
    }

    public AirWork getAirWork() {
        return mAirWork;
    }
}
