/*
 * Event with four public string fields that callers assign directly: token, user data, bind name
 * and avatar. Each starts as null.
 */
package com.melsatra.insta360.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;

public class AirThirdPartyLoginGetPlatformInfoEvent extends BaseEvent {

    public String mToken;
    public String mUserData;
    public String mBindName;
    public String mAvatar;

    public AirThirdPartyLoginGetPlatformInfoEvent(int code) {
        super(code);
    }
}
