/*
 * Event carrying an AirCameraCheck in a public field when a camera check status changes.
 */
package com.melsatra.insta360.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;
import com.melsatra.insta360.model.camera.check.AirCameraCheck;

public class AirCameraCheckStatusChangeEvent extends BaseEvent {

	public AirCameraCheck mAirCameraCheck;

	public AirCameraCheckStatusChangeEvent(int subId) {
		super(subId);
	}
}
