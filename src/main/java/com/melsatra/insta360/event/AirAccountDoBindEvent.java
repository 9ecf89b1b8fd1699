/*
 * Event carrying the bind name, platform, account, password tag, uid, token and avatar for an
 * account bind.
 */
package com.melsatra.insta360.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;

public class AirAccountDoBindEvent extends BaseEvent {

    public String mBindName;
    public String mPlatform;
    public String mAccount;
    public String mPasswordTag;
    public int mUid;
    public String mToken;
    public String mAvatar;

    public AirAccountDoBindEvent(int subId) {
        super(subId);
    }
}
