/*
 * Event with no payload for clearing the Glide cache, identified by sub id.
 */
package com.melsatra.insta360.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;

public class AirGlideClearCacheEvent extends BaseEvent {

	public AirGlideClearCacheEvent(int subId) {
		super(subId);
	}
}
