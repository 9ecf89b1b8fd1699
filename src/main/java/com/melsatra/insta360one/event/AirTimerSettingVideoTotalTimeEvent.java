/*
 * Marker event carrying only BaseEvent's id and error code; it stores no time value.
 */
package com.melsatra.insta360one.event;

public class AirTimerSettingVideoTotalTimeEvent extends BaseEvent {
    public AirTimerSettingVideoTotalTimeEvent(int id) {
        super(id);
    }
}
