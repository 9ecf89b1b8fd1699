/*
 * Event subclass that hands its integer result code to BaseEvent unchanged.
 */
package com.melsatra.insta360one.event;

public class AccountBindEvent extends BaseEvent {

    public AccountBindEvent(int resultCode) {
        super(resultCode);
    }
}
