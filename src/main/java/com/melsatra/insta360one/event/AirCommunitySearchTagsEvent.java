package com.melsatra.insta360one.event;

import com.melsatra.insta360one.ui.community.bean.TagsBean;

/**
 * Carries a TagsBean search result; the bean is null until set.
 */
public class AirCommunitySearchTagsEvent extends AirCommunityEvent {

    private TagsBean mTagsBean;

    public AirCommunitySearchTagsEvent(int code) {
        super(code);
    }

    public TagsBean getTagsBean() {
        return mTagsBean;
    }

    public void setTagsBean(TagsBean tagsBean) {
        mTagsBean = tagsBean;
    }
}
