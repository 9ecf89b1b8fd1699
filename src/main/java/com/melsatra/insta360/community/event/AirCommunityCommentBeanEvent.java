/*
 * Event carrying a single comment bean, plus the error code and result source it inherits from
 * AirCommunityEvent.
 */
package com.melsatra.insta360.community.event;

import com.melsatra.insta360.community.ui.community.bean.CommentBean;

/**
 *  添加评论
 */
public class AirCommunityCommentBeanEvent extends AirCommunityEvent {

    /**
     * Null until setCommentBean is called.
     */
    private CommentBean mCommentBean;

    public AirCommunityCommentBeanEvent(int msgId) {
        super(msgId);
    }

    public CommentBean getCommentBean() {
        return mCommentBean;
    }

    /**
     * Overwrites any bean set before; passing null clears it.
     */
    public void setCommentBean(CommentBean commentBean) {
        mCommentBean = commentBean;
    }

}
