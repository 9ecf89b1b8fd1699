/*
 * Event with no payload; the int code passes straight to the base event.
 */
package com.melsatra.insta360.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;

public class AirThirdPartyLoginGetTokenEvent extends BaseEvent {

    public AirThirdPartyLoginGetTokenEvent(int code) {
        super(code);
    }
}
