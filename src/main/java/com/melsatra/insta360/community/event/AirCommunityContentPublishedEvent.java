/*
 * Event carrying a ContentPublishedsBean; the sender creates it with a message id, attaches the
 * bean and may set the inherited error code and result type.
 */
package com.melsatra.insta360.community.event;

import com.melsatra.insta360.community.ui.community.bean.ContentPublishedsBean;

/***
 * 发表帖子
 */

public class AirCommunityContentPublishedEvent extends AirCommunityEvent {

    /**
     * Null until the sender calls setContentPublishedsBean, so receivers should check it.
     */
    private ContentPublishedsBean contentPublishedsBean;

    public AirCommunityContentPublishedEvent(int msgId) {
        super(msgId);
    }

    /**
     * Stores the reference without copying; a later call replaces it.
     */
    public void setContentPublishedsBean(ContentPublishedsBean contentPublishedsBean) {
        this.contentPublishedsBean = contentPublishedsBean;
    }

    public ContentPublishedsBean getContentPublishedsBean() {
        return contentPublishedsBean;
    }
}
