/*
 * Event carrying an id string in a public field, null until assigned.
 */
package com.melsatra.insta360.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;

public class AirFbIdEvent extends BaseEvent {
	public AirFbIdEvent(int subId) {
		super(subId);
	}

	public String id;
}
