/*
 * Sign-in result with token, password tag, user id and error message in public fields.
 */
package com.melsatra.insta360one.event;

public class AirAccountSignInEvent extends BaseEvent {
    public String mToken;
    public String mPasswordTag;
    public int mUid;
    public String mErrorMsg;

    public AirAccountSignInEvent(int msgId) {
        super(msgId);
    }
}
