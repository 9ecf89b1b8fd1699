/*
 * Marker event with no fields, and unlike the others it does not extend BaseEvent.
 */
package com.melsatra.insta360.event;

public class EdittextChangeEvent {
    public EdittextChangeEvent() {
        super();
    }
}
