/*
 * Share event for MP4 format conversion that adds nothing to the base share event.
 */
package com.melsatra.insta360.share.event;

public class AirShareMp4FormatConvertEvent extends AirShareEvent {

    public AirShareMp4FormatConvertEvent(int eventId) {
        super(eventId);
    }

}
