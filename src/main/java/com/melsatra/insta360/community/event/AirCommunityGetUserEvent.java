/*
 * Wraps a User alongside the int code passed to AirCommunityEvent; getUser returns null until
 * setUser stores one.
 */
package com.melsatra.insta360.community.event;

import com.melsatra.insta360.community.model.struct.User;

public class AirCommunityGetUserEvent extends AirCommunityEvent {

    private User mUser;

    public AirCommunityGetUserEvent(int code) {
        super(code);
    }

    public void setUser(User user) {
        this.mUser = user;
    }

    public User getUser() {
        return mUser;
    }
}
