/*
 * Holds a user id as an int, not a String, beside the code passed to AirCommunityEvent; the id
 * reads 0 until set.
 */
package com.melsatra.insta360.community.event;

public class AirCommunityUserUpdateEvent extends AirCommunityEvent {

    private int mUserId;

    public AirCommunityUserUpdateEvent(int code) {
        super(code);
    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        mUserId = userId;
    }
}
