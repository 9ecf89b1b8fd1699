package com.melsatra.insta360one.event;

import com.melsatra.insta360one.ui.community.bean.PostBean;

/**
 * Carries a single PostBean; the field is null until setPostBean is called.
 */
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
