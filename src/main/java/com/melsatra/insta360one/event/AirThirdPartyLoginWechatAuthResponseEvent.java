/*
 * Carries the code and state strings of an authorisation response as public fields, which are null
 * until assigned.
 */
package com.melsatra.insta360one.event;

public class AirThirdPartyLoginWechatAuthResponseEvent extends BaseEvent {
    public AirThirdPartyLoginWechatAuthResponseEvent(int type) {
        super(type);
    }

    public String mCode;
    public String mState;
}
