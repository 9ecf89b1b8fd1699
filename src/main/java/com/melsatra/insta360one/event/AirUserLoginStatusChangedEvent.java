/*
 * Marker event for a login status change, carrying only BaseEvent's id and error code.
 */
package com.melsatra.insta360one.event;

public class AirUserLoginStatusChangedEvent extends BaseEvent {
    public AirUserLoginStatusChangedEvent(int type) {
        super(type);
    }
}
