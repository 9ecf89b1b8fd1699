/*
 * Marker share event for a finished single export; it adds no fields.
 */
package com.melsatra.insta360.share.event;

public class AirShareSingleExportSuccessEvent extends AirShareEvent {

    public AirShareSingleExportSuccessEvent(int eventId) {
        super(eventId);
    }

}
