/*
 * Marker event for firmware upload, carrying only BaseEvent's id and error code.
 */
package com.melsatra.insta360one.event;

public class AirUploadFirmwareEvent extends BaseEvent {
    public AirUploadFirmwareEvent(int id) {
        super(id);
    }
}
