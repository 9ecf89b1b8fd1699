/*
 * Signup result with the same public fields as the sign-in event: token, tag, uid, error message.
 */
package com.melsatra.insta360one.event;

public class AirAccountSignupEvent extends BaseEvent {
    public String mToken;
    public String mPasswordTag;
    public int mUid;
    public String mErrorMsg;

    public AirAccountSignupEvent(int msgId) {
        super(msgId);
    }
}
