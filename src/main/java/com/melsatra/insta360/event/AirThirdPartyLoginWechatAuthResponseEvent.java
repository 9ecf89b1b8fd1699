/*
 * Event with public strings mCode and mState, assigned directly by callers. mCode is separate from
 * the int code given to the constructor.
 */
package com.melsatra.insta360.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;

public class AirThirdPartyLoginWechatAuthResponseEvent extends BaseEvent {

    public String mCode;
    public String mState;

    public AirThirdPartyLoginWechatAuthResponseEvent(int code) {
        super(code);
    }
}
