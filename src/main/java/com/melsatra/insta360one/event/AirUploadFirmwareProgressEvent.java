/*
 * Carries firmware upload progress in a public int field that starts at 0.
 */
package com.melsatra.insta360one.event;

public class AirUploadFirmwareProgressEvent extends BaseEvent {
    public AirUploadFirmwareProgressEvent(int id) {
        super(id);
    }

    public int mProgress;
}
