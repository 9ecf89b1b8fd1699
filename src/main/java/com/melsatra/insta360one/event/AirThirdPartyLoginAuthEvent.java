/*
 * Marker event whose type argument becomes BaseEvent's event id; nothing else is stored.
 */
package com.melsatra.insta360one.event;

public class AirThirdPartyLoginAuthEvent extends BaseEvent {
    public AirThirdPartyLoginAuthEvent(int type) {
        super(type);
    }
}
