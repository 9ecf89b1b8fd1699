/*
 * Carries a UserLikePostsBean with the int code given to the AirCommunityEvent constructor.
 */
package com.melsatra.insta360.community.event;

import com.melsatra.insta360.community.ui.community.bean.UserLikePostsBean;

public class AirCommunityGetUserLikePostsBeanEvent extends AirCommunityEvent {

    private UserLikePostsBean mUserLikePostsBean;

    public AirCommunityGetUserLikePostsBeanEvent(int code) {
        super(code);
    }

    public UserLikePostsBean getUserLikePostsBean() {
        return mUserLikePostsBean;
    }

    /**
     * Stores the given reference, null included, replacing whatever an earlier call stored.
     */
    public void setUserLikePostsBean(UserLikePostsBean userHomePostsBean) {
        mUserLikePostsBean = userHomePostsBean;
    }
}
