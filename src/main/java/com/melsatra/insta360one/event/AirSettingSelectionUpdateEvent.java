package com.melsatra.insta360one.event;

/**
 * Carries nothing beyond its type and the code handed to BaseEvent.
 */
public class AirSettingSelectionUpdateEvent extends BaseEvent {
    public AirSettingSelectionUpdateEvent(int code) {
        super(code);
    }
}
