/*
 * Carries a UserHomePostsBean with the int code passed up to AirCommunityEvent; building the event
 * and filling its payload are separate steps.
 */
package com.melsatra.insta360.community.event;

import com.melsatra.insta360.community.ui.community.bean.UserHomePostsBean;

public class AirCommunityGetUserHomePostsBeanEvent extends AirCommunityEvent {

    private UserHomePostsBean mUserHomePostsBean;

    public AirCommunityGetUserHomePostsBeanEvent(int code) {
        super(code);
    }

    /**
     * Returns null if the sender never called setUserHomePostsBean.
     */
    public UserHomePostsBean getUserHomePostsBean() {
        return mUserHomePostsBean;
    }

    public void setUserHomePostsBean(UserHomePostsBean userHomePostsBean) {
        mUserHomePostsBean = userHomePostsBean;
    }
}
