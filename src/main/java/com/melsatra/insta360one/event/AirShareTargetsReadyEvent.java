/*
 * Marker event for ready share targets, carrying only BaseEvent's id and error code.
 */
package com.melsatra.insta360one.event;

public class AirShareTargetsReadyEvent extends BaseEvent {
    public AirShareTargetsReadyEvent(int id) {
        super(id);
    }
}
