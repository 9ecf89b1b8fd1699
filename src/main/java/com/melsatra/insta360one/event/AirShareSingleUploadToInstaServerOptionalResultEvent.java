/*
 * Marker event for an optional upload result, carrying only BaseShareEvent's id and share error.
 */
package com.melsatra.insta360one.event;

public class AirShareSingleUploadToInstaServerOptionalResultEvent extends BaseShareEvent {
    public AirShareSingleUploadToInstaServerOptionalResultEvent(int id) {
        super(id);
    }
}
