/*
 * Event carrying a HotPostsBean to receivers, alongside the inherited error code and the result
 * type marking cache or network origin.
 */
package com.melsatra.insta360.community.event;

import com.melsatra.insta360.community.ui.community.bean.HotPostsBean;

/**
 * 获取热门Feed
 */
public class AirCommunityGetHotPostsBeanEvent extends AirCommunityEvent {

    /**
     * Null until setHotPostsBeans is called, so receivers should check it.
     */
    private HotPostsBean mHotPostsBeans;

    public AirCommunityGetHotPostsBeanEvent(int msgId) {
        super(msgId);
    }

    public HotPostsBean getHotPostsBeans() {
        return mHotPostsBeans;
    }

    /**
     * Each call overwrites the previous bean; null is kept.
     */
    public void setHotPostsBeans(HotPostsBean hotPostsBeans) {
        mHotPostsBeans = hotPostsBeans;
    }
}
