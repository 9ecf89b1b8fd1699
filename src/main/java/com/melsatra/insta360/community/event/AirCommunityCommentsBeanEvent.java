/*
 * Event carrying a CommentsBean together with the error code and cache-or-network result type
 * inherited from AirCommunityEvent.
 */
package com.melsatra.insta360.community.event;

import com.melsatra.insta360.community.ui.community.bean.CommentsBean;

/**
 * 请求内容
 */

public class AirCommunityCommentsBeanEvent extends AirCommunityEvent {

    /**
     * Null until setCommentBeans is called.
     */
    private CommentsBean mCommentBeans;

    public AirCommunityCommentsBeanEvent(int msgId) {
        super(msgId);
    }

    public CommentsBean getCommentBeans() {
        return mCommentBeans;
    }

    /**
     * Stores the reference as given, replacing any earlier value; null is accepted.
     */
    public void setCommentBeans(CommentsBean commentBeans) {
        mCommentBeans = commentBeans;
    }
}
