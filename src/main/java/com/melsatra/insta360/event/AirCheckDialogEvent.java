/*
 * Event with no payload for a check dialog, identified by sub id.
 */
package com.melsatra.insta360.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;

public class AirCheckDialogEvent extends BaseEvent {
	public AirCheckDialogEvent(int subId) {
		super(subId);
	}
}
