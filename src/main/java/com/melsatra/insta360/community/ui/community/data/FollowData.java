package com.melsatra.insta360.community.ui.community.data;

import com.melsatra.insta360.community.model.struct.User;

/**
 * A followers or following list.
 */
public class FollowData extends ValuesData<User> {

    public static final int TYPE = 14;

    public FollowData(boolean isVisible) {
        super(TYPE, isVisible);
    }
}
