/*
 * Carries a TagsBean with the int code passed to AirCommunityEvent; getTagsBean returns null until
 * setTagsBean runs.
 */
package com.melsatra.insta360.community.event;

import com.melsatra.insta360.community.ui.community.bean.TagsBean;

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
