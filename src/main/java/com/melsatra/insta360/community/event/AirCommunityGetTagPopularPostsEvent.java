/*
 * Pairs an int code, handed to the AirCommunityEvent constructor, with a TagPopularPostsBean
 * payload that is set after construction.
 */
package com.melsatra.insta360.community.event;

import com.melsatra.insta360.community.ui.community.bean.TagPopularPostsBean;

public class AirCommunityGetTagPopularPostsEvent extends AirCommunityEvent {

    /**
     * Null until setTagPopularPostsBean is called, so a receiver that reads it first gets null.
     */
    private TagPopularPostsBean mTagPopularPostsBean;

    public AirCommunityGetTagPopularPostsEvent(int code) {
        super(code);
    }

    public TagPopularPostsBean getTagPopularPostsBean() {
        return mTagPopularPostsBean;
    }

    public void setTagPopularPostsBean(TagPopularPostsBean tagPopularPostsBean) {
        mTagPopularPostsBean = tagPopularPostsBean;
    }
}
