/*
 * Exposes a public String id that is written and read directly and is null until assigned.
 */
package com.melsatra.insta360one.event;

public class AirFbIdEvent extends BaseEvent {

    public String id;

    public AirFbIdEvent(int code) {
        super(code);
    }
}
