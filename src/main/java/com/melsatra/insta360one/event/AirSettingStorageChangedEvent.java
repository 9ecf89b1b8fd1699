package com.melsatra.insta360one.event;

/**
 * Holds nothing but its type and the int code given to BaseEvent.
 */
public class AirSettingStorageChangedEvent extends BaseEvent {
    public AirSettingStorageChangedEvent(int code) {
        super(code);
    }
}
