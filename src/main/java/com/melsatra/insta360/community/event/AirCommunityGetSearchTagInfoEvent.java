/*
 * Carries a TagInfoBean as the payload of an event whose int code goes to the AirCommunityEvent
 * constructor; the bean stays null until setTagInfoBean runs.
 */
package com.melsatra.insta360.community.event;

import com.melsatra.insta360.community.ui.community.bean.TagInfoBean;

public class AirCommunityGetSearchTagInfoEvent extends AirCommunityEvent {

    private TagInfoBean mTagInfoBean;

    public AirCommunityGetSearchTagInfoEvent(int code) {
        super(code);
    }

    public TagInfoBean getTagInfoBean() {
        return mTagInfoBean;
    }

    public void setTagInfoBean(TagInfoBean tagInfoBean) {
        mTagInfoBean = tagInfoBean;
    }
}
