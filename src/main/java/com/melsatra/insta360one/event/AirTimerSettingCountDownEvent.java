/*
 * Marker event carrying only BaseEvent's id and error code; it stores no countdown value.
 */
package com.melsatra.insta360one.event;

public class AirTimerSettingCountDownEvent extends BaseEvent {
    public AirTimerSettingCountDownEvent(int id) {
        super(id);
    }
}
