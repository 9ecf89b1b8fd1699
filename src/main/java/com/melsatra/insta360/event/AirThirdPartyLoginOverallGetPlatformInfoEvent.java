/*
 * Holds four public strings that callers assign directly: token, user data, bind name and avatar.
 * Each stays null until it is assigned.
 */
package com.melsatra.insta360.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;

public class AirThirdPartyLoginOverallGetPlatformInfoEvent extends BaseEvent {

    public String mToken;
    public String mUserData;
    public String mBindName;
    public String mAvatar;

    public AirThirdPartyLoginOverallGetPlatformInfoEvent(int code) {
        super(code);
    }
}
