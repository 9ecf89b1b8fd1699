/*
 * Event carrying one FollowBean; setFollowersBean stores the value that getFollowBean returns.
 */
package com.melsatra.insta360.community.event;

import com.melsatra.insta360.community.ui.community.bean.FollowBean;

public class AirCommunityGetFollowBeanEvent extends AirCommunityEvent {

    private FollowBean mFollowBean;

    public AirCommunityGetFollowBeanEvent(int msgId) {
        super(msgId);
    }

    public FollowBean getFollowBean() {
        return mFollowBean;
    }

    public void setFollowersBean(FollowBean followBean) {
        mFollowBean = followBean;
    }

}
