/*
 * Event carrying a bind name, platform and type for an account type check.
 */
package com.melsatra.insta360.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;

public class AirAccountCheckTypeEvent extends BaseEvent {

	public String mBindName;
	public String mPlatform;
	public String mType;

	public AirAccountCheckTypeEvent(int subId) {
		super(subId);
	}
}
