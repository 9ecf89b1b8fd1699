/*
 * Carries login platform info in four public string fields, each null until assigned directly by
 * the sender.
 */
package com.melsatra.insta360one.event;

public class AirThirdPartyLoginGetPlatformInfoEvent extends BaseEvent {
    public AirThirdPartyLoginGetPlatformInfoEvent(int type) {
        super(type);
    }

    public String mToken;
    public String mBindName;
    public String mAvatar;
    public String mUserData;
}
