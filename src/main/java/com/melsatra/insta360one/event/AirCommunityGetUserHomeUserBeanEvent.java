/*
 * Carries a UserHomeInfoBean beside the int code passed to AirCommunityEvent; the bean stays null
 * until setUserHomeInfoBean runs.
 */
package com.melsatra.insta360one.event;

import com.melsatra.insta360one.ui.community.bean.UserHomeInfoBean;

public class AirCommunityGetUserHomeUserBeanEvent extends AirCommunityEvent {

    private UserHomeInfoBean mUserHomeInfoBean;

    public AirCommunityGetUserHomeUserBeanEvent(int code) {
        super(code);
    }

    public UserHomeInfoBean getUserHomeInfoBean() {
        return mUserHomeInfoBean;
    }

    /**
     * Keeps the given reference, and a later call replaces it.
     */
    public void setUserHomeInfoBean(UserHomeInfoBean userHomeInfoBean) {
        mUserHomeInfoBean = userHomeInfoBean;
    }
}
