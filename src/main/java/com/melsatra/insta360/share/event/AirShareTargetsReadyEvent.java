/*
 * Marker share event for share targets being ready; it adds nothing to the base event.
 */
package com.melsatra.insta360.share.event;

public class AirShareTargetsReadyEvent extends AirShareEvent {

    public AirShareTargetsReadyEvent(int eventId) {
        super(eventId);
    }

}
