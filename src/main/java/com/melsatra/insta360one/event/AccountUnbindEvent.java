/*
 * Event subclass that hands its integer result code to BaseEvent unchanged.
 */
package com.melsatra.insta360one.event;

public class AccountUnbindEvent extends BaseEvent {

    public AccountUnbindEvent(int resultCode) {
        super(resultCode);
    }
}
