/*
 * Event carrying a NewPostsBean plus a queue string, two independent fields that the sender sets
 * separately, alongside the inherited error code and result type.
 */
package com.melsatra.insta360.community.event;

import com.melsatra.insta360.community.ui.community.bean.NewPostsBean;

/**
 * 获取最新Feed
 */
public class AirCommunityGetNewPostsBeanEvent extends AirCommunityEvent {
    /**
     * Null until setNewPostsBean runs; setting the queue does not touch it.
     */
    private NewPostsBean mNewPostsBean;
    /**
     * Queue value is stored and returned as given, null until set.
     */
    private String mQueue;

    public AirCommunityGetNewPostsBeanEvent(int msgId) {
        super(msgId);
    }

    public NewPostsBean getNewPostsBean() {
        return mNewPostsBean;
    }

    public void setNewPostsBean(NewPostsBean newPostsBean) {
        mNewPostsBean = newPostsBean;
    }

    public String getQueue() {
        return mQueue;
    }

    public void setQueue(String queue) {
        mQueue = queue;
    }
}
