/*
 * Holds the same four public string fields as AirThirdPartyLoginGetPlatformInfoEvent, each null
 * until the sender assigns it.
 */
package com.melsatra.insta360one.event;

public class AirThirdPartyLoginOverallGetPlatformInfoEvent extends BaseEvent {
    public AirThirdPartyLoginOverallGetPlatformInfoEvent(int type) {
        super(type);
    }

    public String mToken;
    public String mBindName;
    public String mAvatar;
    public String mUserData;
}
