package com.melsatra.insta360one.event;

/**
 * Has no payload, so its type and the code given to BaseEvent are all it carries.
 */
public class AirGlideClearCacheEvent extends BaseEvent {

    public AirGlideClearCacheEvent(int code) {
        super(code);
    }
}
