/*
 * Event carrying a FollowPostsBean to receivers, alongside the inherited error code and the result
 * type that marks cache or network origin.
 */
package com.melsatra.insta360.community.event;

import com.melsatra.insta360.community.ui.community.bean.FollowPostsBean;

/**
 * 获取关注用户的帖子
 */
public class AirCommunityGetFollowPostsBeanEvent extends AirCommunityEvent {

    /**
     * Null until setFollowPostsBean is called, so receivers should check it.
     */
    private FollowPostsBean mFollowPostsBean;

    public AirCommunityGetFollowPostsBeanEvent(int msgId) {
        super(msgId);
    }

    public FollowPostsBean getFollowPostsBean() {
        return mFollowPostsBean;
    }

    /**
     * Replaces any earlier bean with the given reference.
     */
    public void setFollowPostsBean(FollowPostsBean followPostsBean) {
        mFollowPostsBean = followPostsBean;
    }
}
