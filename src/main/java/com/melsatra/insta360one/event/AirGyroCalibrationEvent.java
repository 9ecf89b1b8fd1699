package com.melsatra.insta360one.event;

/**
 * Has no fields, so only its type and the code passed to BaseEvent carry meaning.
 */
public class AirGyroCalibrationEvent extends BaseEvent {
    public AirGyroCalibrationEvent(int code) {
        super(code);
    }
}
