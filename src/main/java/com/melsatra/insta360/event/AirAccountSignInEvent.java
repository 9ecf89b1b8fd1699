/*
 * Event carrying the password tag, uid, token, avatar and an error message from a sign-in.
 */
package com.melsatra.insta360.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;

public class AirAccountSignInEvent extends BaseEvent {

    public String mPasswordTag;
    public int mUid;
    public String mToken;
    public String mAvatar;
    public String mErrorMsg;

    public AirAccountSignInEvent(int subId) {
        super(subId);
    }
}
