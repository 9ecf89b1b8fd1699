/*
 * Bind sign-in result held in public mutable fields: token, password tag, user id, bind name,
 * account and avatar.
 */
package com.melsatra.insta360one.event;

public class AirAccountBindSignInEvent extends BaseEvent{
    public String mToken;
    public String mPasswordTag;
    public int mUid;
    public String mBindName;
    public String mAccount;
    public String mAvatar;

    public AirAccountBindSignInEvent(int msgId) {
        super(msgId);
    }
}
