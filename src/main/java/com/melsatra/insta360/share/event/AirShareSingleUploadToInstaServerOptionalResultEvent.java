/*
 * Share event for the optional upload-to-server result; it adds no fields of its own.
 */
package com.melsatra.insta360.share.event;

public class AirShareSingleUploadToInstaServerOptionalResultEvent extends AirShareEvent {

    public AirShareSingleUploadToInstaServerOptionalResultEvent(int eventId) {
        super(eventId);
    }

}
