package com.melsatra.insta360one.event;

/**
 * Has no fields, so only its type and the code passed to BaseEvent are delivered.
 */
public class AirSettingAboutUpdateEvent extends BaseEvent {
    public AirSettingAboutUpdateEvent(int code) {
        super(code);
    }
}
