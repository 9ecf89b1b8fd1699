/*
 * Storage state change event with no payload beyond the message id.
 */
package com.melsatra.insta360one.event;

public class AirCameraStorageStateChangeEvent extends BaseEvent {

    public AirCameraStorageStateChangeEvent(int msgId) {
        super(msgId);
    }

}
