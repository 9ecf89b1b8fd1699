/*
 * Event carrying the bind name, account, password tag, uid, token and avatar from a bind sign-in.
 */
package com.melsatra.insta360.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;

public class AirAccountBindSignInEvent extends BaseEvent {

	public String mBindName;
	public String mAccount;
	public String mPasswordTag;
	public int mUid;
	public String mToken;
	public String mAvatar;

	public AirAccountBindSignInEvent(int subId) {
		super(subId);
	}
}
