/*
 * Marker event for a login token step, carrying only BaseEvent's id and error code.
 */
package com.melsatra.insta360one.event;

public class AirThirdPartyLoginGetTokenEvent extends BaseEvent {
    public AirThirdPartyLoginGetTokenEvent(int type) {
        super(type);
    }
}
