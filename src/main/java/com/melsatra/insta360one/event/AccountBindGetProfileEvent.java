/*
 * Event subclass that hands its integer result code to BaseEvent unchanged.
 */
package com.melsatra.insta360one.event;

public class AccountBindGetProfileEvent extends BaseEvent {

    public AccountBindGetProfileEvent(int resultCode) {
        super(resultCode);
    }
}
