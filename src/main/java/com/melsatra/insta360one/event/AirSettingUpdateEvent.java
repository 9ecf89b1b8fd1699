package com.melsatra.insta360one.event;

/**
 * Holds no fields, and the int code goes straight to BaseEvent.
 */
public class AirSettingUpdateEvent extends BaseEvent {
    public AirSettingUpdateEvent(int code) {
        super(code);
    }
}
