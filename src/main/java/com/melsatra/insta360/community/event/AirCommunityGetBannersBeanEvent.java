/*
 * Event carrying a BannersBean for receivers, with the error code and cache-or-network result type
 * inherited from AirCommunityEvent.
 */
package com.melsatra.insta360.community.event;

import com.melsatra.insta360.community.ui.community.bean.BannersBean;

/**
 * 获取首页轮播
 */
public class AirCommunityGetBannersBeanEvent extends AirCommunityEvent {
    /**
     * Null until setBannersBean is called by the sender.
     */
    private BannersBean mBannersBean;

    public AirCommunityGetBannersBeanEvent(int msgId) {
        super(msgId);
    }

    public BannersBean getBannersBean() {
        return mBannersBean;
    }

    /**
     * Replaces any earlier bean; null is stored as given.
     */
    public void setBannersBean(BannersBean bannersBean) {
        mBannersBean = bannersBean;
    }
}
