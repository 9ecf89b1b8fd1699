/*
 * Event with no payload for an account unbind, identified by sub id.
 */
package com.melsatra.insta360.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;

public class AirAccountUnbindEvent extends BaseEvent {

    public AirAccountUnbindEvent(int subId) {
        super(subId);
    }
}
