/*
 * Bind request data in public fields: token, password tag, platform, account, user id and bind
 * name.
 */
package com.melsatra.insta360one.event;

public class AirAccountDoBindEvent extends BaseEvent {
    public String mToken;
    public String mPasswordTag;
    public String mPlatform;
    public String mAccount;
    public int mUid;
    public String mBindName;

    public AirAccountDoBindEvent(int msgId) {
        super(msgId);
    }

}
