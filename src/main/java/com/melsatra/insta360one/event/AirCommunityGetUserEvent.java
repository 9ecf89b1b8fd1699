package com.melsatra.insta360one.event;

import com.melsatra.insta360one.ui.community.bean.struct.User;

/**
 * Carries a User result; getUser returns null unless setUser ran first.
 */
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
