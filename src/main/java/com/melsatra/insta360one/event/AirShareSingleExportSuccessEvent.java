/*
 * Marker event for one successful export, carrying only BaseShareEvent's id and error.
 */
package com.melsatra.insta360one.event;

public class AirShareSingleExportSuccessEvent extends BaseShareEvent {
    public AirShareSingleExportSuccessEvent(int id) {
        super(id);
    }
}
