package com.melsatra.insta360one.event;

/**
 * Takes no code, holds nothing and extends no event base, so its type alone is the signal.
 */
public class AirRefreshRedDotEvent {

    public AirRefreshRedDotEvent() {
        // Default Constructor
    }
}
