package com.melsatra.insta360one.event;

/**
 * Has no fields, so the code passed to BaseEvent is the only value it carries.
 */
public class AirNewFirmwareVersionDetectedEvent extends BaseEvent {

    public AirNewFirmwareVersionDetectedEvent(int code) {
        super(code);
    }
}
