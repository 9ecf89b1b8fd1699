/*
 * Holds no payload, so its type and the code passed to AirCommunityEvent carry everything.
 */
package com.melsatra.insta360.community.event;

public class AirCommunitySearchHistoryUpdateEvent extends AirCommunityEvent {

    public AirCommunitySearchHistoryUpdateEvent(int code) {
        super(code);
    }

}
