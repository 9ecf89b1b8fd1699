/*
 * Captcha-send event with no payload; only the message id tells it apart.
 */
package com.melsatra.insta360one.event;

public class AirAccountSendCaptchaEvent extends BaseEvent {

    public AirAccountSendCaptchaEvent(int msgId) {
        super(msgId);
    }
}
