/*
 * Event with no payload for gyro calibration, identified by sub id.
 */
package com.melsatra.insta360.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;

public class AirGyroCalibrationEvent extends BaseEvent {

	public AirGyroCalibrationEvent(int subId) {
		super(subId);
	}
}
