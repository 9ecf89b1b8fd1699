/*
 * Event carrying the AirWork whose camera download finished; getAirWork returns null until
 * setAirWork is called.
 */
package com.melsatra.insta360.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;
import com.melsatra.insta360.model.manager.model.AirWork;

public class AirDownloadCameraWorkResultEvent extends BaseEvent {

	public AirDownloadCameraWorkResultEvent(int subId) {
		super(subId);
	}

	private AirWork mAirWork;

	public void setAirWork(AirWork airWork) {
		mAirWork = airWork;
	}

	public AirWork getAirWork() {
		return mAirWork;
	}
}
