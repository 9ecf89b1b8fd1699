/*
 * Event carrying the account, password tag, uid, token, avatar and an error message from a
 * password reset.
 */
package com.melsatra.insta360.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;

public class AirAccountResetPasswordEvent extends BaseEvent {

    public String mAccount;
    public String mPasswordTag;
    public int mUid;
    public String mToken;
    public String mAvatar;
    public String mErrorMsg;

    public AirAccountResetPasswordEvent(int subId) {
        super(subId);
    }
}
