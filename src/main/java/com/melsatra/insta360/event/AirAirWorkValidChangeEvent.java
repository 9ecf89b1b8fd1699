/*
 * Event carrying the AirWork whose validity changed; the work is set after construction and is
 * null until setAirWork runs.
 */
package com.melsatra.insta360.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;
import com.melsatra.insta360.model.manager.model.AirWork;

public class AirAirWorkValidChangeEvent extends BaseEvent {

	private AirWork mAirWork;

	public AirAirWorkValidChangeEvent(int subId) {
		super(subId);
	}

	public void setAirWork(AirWork airWork) {
		mAirWork = airWork;
	}

	public AirWork getAirWork() {
		return mAirWork;
	}
}
