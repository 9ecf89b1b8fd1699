/*
 * Carries a PostBean with the int code passed to AirCommunityEvent; the bean is null until
 * setPostBean runs.
 */
package com.melsatra.insta360.community.event;

import com.melsatra.insta360.community.ui.community.bean.PostBean;

public class AirCommunityPostBeanEvent extends AirCommunityEvent {

    private PostBean mPostBean;

    public AirCommunityPostBeanEvent(int code) {
        super(code);
    }

    public PostBean getPostBean() {
        return mPostBean;
    }

    public void setPostBean(PostBean postBean) {
        mPostBean = postBean;
    }
}
