/*
 * Unbind event carrying only its message id, with no further data.
 */
package com.melsatra.insta360one.event;

public class AirAccountUnbindEvent extends BaseEvent {
    public AirAccountUnbindEvent(int msgId) {
        super(msgId);
    }
}
