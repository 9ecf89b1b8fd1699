/*
 * Has no payload, so only its type and the code given to AirCommunityEvent reach receivers.
 */
package com.melsatra.insta360.community.event;

public class AirCommunitySetPrivacyEvent extends AirCommunityEvent {

    public AirCommunitySetPrivacyEvent(int code) {
        super(code);
    }

}
