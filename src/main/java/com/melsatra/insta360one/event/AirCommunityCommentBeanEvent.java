package com.melsatra.insta360one.event;

import com.melsatra.insta360one.ui.community.bean.CommentBean;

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

    public void setCommentBean(CommentBean commentBean) {
        mCommentBean = commentBean;
    }

}
