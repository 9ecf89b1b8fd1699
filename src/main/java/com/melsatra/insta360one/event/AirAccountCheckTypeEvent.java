/*
 * Carries bind name, type and platform strings in public fields, with no accessors.
 */
package com.melsatra.insta360one.event;

public class AirAccountCheckTypeEvent extends BaseEvent {
    public String mBindName;
    public String mType;
    public String mPlatform;

    public AirAccountCheckTypeEvent(int msgId) {
        super(msgId);
    }
}
