package com.melsatra.insta360one.event;

import com.melsatra.insta360one.ui.community.bean.UserHomePostsBean;

/**
 * Event carrying a UserHomePostsBean; the constructor sets only the code, so the bean starts null.
 */
public class AirCommunityGetUserHomePostsBeanEvent extends AirCommunityEvent {

    private UserHomePostsBean mUserHomePostsBean;

    public AirCommunityGetUserHomePostsBeanEvent(int code) {
        super(code);
    }

    public UserHomePostsBean getUserHomePostsBean() {
        return mUserHomePostsBean;
    }

    public void setUserHomePostsBean(UserHomePostsBean userHomePostsBean) {
        mUserHomePostsBean = userHomePostsBean;
    }
}
