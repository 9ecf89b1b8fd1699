/*
 * Carries a RecommendTagsBean with the int code given to the AirCommunityEvent constructor.
 */
package com.melsatra.insta360.community.event;

import com.melsatra.insta360.community.ui.community.bean.RecommendTagsBean;

public class AirCommunitySearchRecommendTagsEvent extends AirCommunityEvent {

    /**
     * Null until setRecommendTagsBean stores a value; the setter accepts null and overwrites any
     * earlier value.
     */
    private RecommendTagsBean mRecommendTagsBean;

    public AirCommunitySearchRecommendTagsEvent(int code) {
        super(code);
    }

    public RecommendTagsBean getRecommendTagsBean() {
        return mRecommendTagsBean;
    }

    public void setRecommendTagsBean(RecommendTagsBean recommendTagsBean) {
        mRecommendTagsBean = recommendTagsBean;
    }
}
