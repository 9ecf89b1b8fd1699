/*
 * Camera status change event that carries only its message id.
 */
package com.melsatra.insta360one.event;

public class AirCameraStatusChangeEvent extends BaseEvent {

    public AirCameraStatusChangeEvent(int msgId) {
        super(msgId);
    }

}
