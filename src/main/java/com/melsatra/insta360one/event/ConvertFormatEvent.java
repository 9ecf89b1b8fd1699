/*
 * Marker event for format conversion, carrying only BaseShareEvent's id and share error.
 */
package com.melsatra.insta360one.event;

public class ConvertFormatEvent extends BaseShareEvent {
    public ConvertFormatEvent(int id) {
        super(id);
    }
}
