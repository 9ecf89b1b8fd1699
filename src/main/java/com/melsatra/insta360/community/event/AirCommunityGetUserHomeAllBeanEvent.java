/*
 * Carries a UserHomeAllBean together with the int code given to the AirCommunityEvent constructor.
 */
package com.melsatra.insta360.community.event;

import com.melsatra.insta360.community.ui.community.bean.UserHomeAllBean;

public class AirCommunityGetUserHomeAllBeanEvent extends AirCommunityEvent {

    private UserHomeAllBean mUserHomeAllBean;

    public AirCommunityGetUserHomeAllBeanEvent(int code) {
        super(code);
    }

    public UserHomeAllBean getUserHomeAllBean() {
        return mUserHomeAllBean;
    }

    /**
     * Stores the reference as given, replacing any earlier payload; null is accepted.
     */
    public void setUserHomeAllBean(UserHomeAllBean userHomeAllBean) {
        mUserHomeAllBean = userHomeAllBean;
    }
}
