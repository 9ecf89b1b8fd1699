/*
 * Carries a UsersBean with the int code passed to AirCommunityEvent; getUsersBean returns null
 * until setUsersBean has run.
 */
package com.melsatra.insta360.community.event;

import com.melsatra.insta360.community.ui.community.bean.UsersBean;

public class AirCommunitySearchUsersEvent extends AirCommunityEvent {

    private UsersBean mUsersBean;

    public AirCommunitySearchUsersEvent(int code) {
        super(code);
    }

    public UsersBean getUsersBean() {
        return mUsersBean;
    }

    public void setUsersBean(UsersBean usersBean) {
        mUsersBean = usersBean;
    }
}
