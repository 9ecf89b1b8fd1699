/*
 * Password reset result in public fields, with an error message alongside token, tag, uid and
 * account.
 */
package com.melsatra.insta360one.event;

public class AirAccountResetPasswordEvent extends BaseEvent {
    public String mPasswordTag;
    public String mToken;
    public int mUid;
    public String mAccount;
    public String mErrorMsg;

    public AirAccountResetPasswordEvent(int msgId) {
        super(msgId);
    }
}
