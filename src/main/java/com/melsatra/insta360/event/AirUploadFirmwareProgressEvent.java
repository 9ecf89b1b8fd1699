/*
 * Event whose public int mProgress is assigned directly; it defaults to 0.
 */
package com.melsatra.insta360.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;

public class AirUploadFirmwareProgressEvent extends BaseEvent {

    public int mProgress;

    public AirUploadFirmwareProgressEvent(int code) {
        super(code);
    }
}
