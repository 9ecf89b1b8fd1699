/*
 * Marker event for sending the log URL, carrying only BaseEvent's id and error code.
 */
package com.melsatra.insta360one.event;

public class AirUploadLogSendUrlToServerResultEvent extends BaseEvent {
    public AirUploadLogSendUrlToServerResultEvent(int id) {
        super(id);
    }
}
