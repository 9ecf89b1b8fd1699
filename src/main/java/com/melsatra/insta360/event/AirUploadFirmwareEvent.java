/*
 * Event with no payload; the code is simply forwarded to the base event.
 */
package com.melsatra.insta360.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;

public class AirUploadFirmwareEvent extends BaseEvent {

    public AirUploadFirmwareEvent(int code) {
        super(code);
    }
}
