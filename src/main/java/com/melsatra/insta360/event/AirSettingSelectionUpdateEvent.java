/*
 * Event with no payload; the int code passes straight to the base event.
 */
package com.melsatra.insta360.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;

public class AirSettingSelectionUpdateEvent extends BaseEvent {

    public AirSettingSelectionUpdateEvent(int code) {
        super(code);
    }
}
