/*
 * Holds a UserHomeInfoBean next to the int code passed to the AirCommunityEvent constructor.
 */
package com.melsatra.insta360.community.event;

import com.melsatra.insta360.community.ui.community.bean.UserHomeInfoBean;

public class AirCommunityGetUserInfoEvent extends AirCommunityEvent {

    private UserHomeInfoBean mUserHomeInfoBean;

    public AirCommunityGetUserInfoEvent(int code) {
        super(code);
    }

    /**
     * Null until setUserHomeInfoBean has stored a value.
     */
    public UserHomeInfoBean getUserHomeInfoBean() {
        return mUserHomeInfoBean;
    }

    public void setUserHomeInfoBean(UserHomeInfoBean userHomeInfoBean) {
        mUserHomeInfoBean = userHomeInfoBean;
    }
}
