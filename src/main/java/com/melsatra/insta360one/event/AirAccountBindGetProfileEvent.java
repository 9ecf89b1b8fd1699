/*
 * Account-bind profile event that carries nothing beyond its message id.
 */
package com.melsatra.insta360one.event;

public class AirAccountBindGetProfileEvent extends BaseEvent {
    public AirAccountBindGetProfileEvent(int msgId) {
        super(msgId);
    }
}
