/*
 * Marker event whose type argument becomes the event id; nothing else is stored.
 */
package com.melsatra.insta360one.event;

public class AirWbShowLiveEvent extends BaseEvent {
    public AirWbShowLiveEvent(int type) {
        super(type);
    }
}
