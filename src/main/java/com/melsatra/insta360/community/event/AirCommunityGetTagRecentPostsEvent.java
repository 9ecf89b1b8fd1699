/*
 * Pairs an int code, handed to the AirCommunityEvent constructor, with a TagRecentPostsBean
 * payload that a sender sets after construction.
 */
package com.melsatra.insta360.community.event;

import com.melsatra.insta360.community.ui.community.bean.TagRecentPostsBean;

public class AirCommunityGetTagRecentPostsEvent extends AirCommunityEvent {

    /**
     * Stays null unless setTagRecentPostsBean runs.
     */
    private TagRecentPostsBean mTagRecentPostsBean;

    public AirCommunityGetTagRecentPostsEvent(int code) {
        super(code);
    }

    public TagRecentPostsBean getTagRecentPostsBean() {
        return mTagRecentPostsBean;
    }

    public void setTagRecentPostsBean(TagRecentPostsBean tagRecentPostsBean) {
        mTagRecentPostsBean = tagRecentPostsBean;
    }
}
