/*
 * Carries a RecommendUsersBean with the int code given to the AirCommunityEvent constructor.
 */
package com.melsatra.insta360.community.event;

import com.melsatra.insta360.community.ui.community.bean.RecommendUsersBean;

public class AirCommunitySearchRecommendUsersEvent extends AirCommunityEvent {

    /**
     * Null until setRecommendUsersBean stores a value; the setter accepts null and overwrites any
     * earlier value.
     */
    private RecommendUsersBean mRecommendUsersBean;

    public AirCommunitySearchRecommendUsersEvent(int code) {
        super(code);
    }

    public RecommendUsersBean getRecommendUsersBean() {
        return mRecommendUsersBean;
    }

    public void setRecommendUsersBean(RecommendUsersBean recommendUsersBean) {
        mRecommendUsersBean = recommendUsersBean;
    }
}
