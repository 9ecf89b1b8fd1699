/*
 * BLE status change event with no payload beyond the message id.
 */
package com.melsatra.insta360one.event;

public class AirCameraBleStatusChangeEvent extends BaseEvent {
    public AirCameraBleStatusChangeEvent(int msgId) {
        super(msgId);
    }
}
