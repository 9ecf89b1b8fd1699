/*
 * Gathers a tag, the user who initiated it and a campaign tag from one search result, building
 * each only when its API part is present. Any of the three may therefore be null, and the setters
 * let a caller replace them later.
 */
package com.melsatra.insta360one.ui.community.bean;

import com.melsatra.insta360one.model.api.airresult.GetSearchTagInfoResultData;
import com.melsatra.insta360one.ui.community.bean.struct.CampaignTag;
import com.melsatra.insta360one.ui.community.bean.struct.Tag;
import com.melsatra.insta360one.ui.community.bean.struct.User;

public class TagInfoBean {

    private Tag            mTag;
    private User           mInitiator;
    private CampaignTag    mCampaignTag;

    /**
     * Each part is checked on its own, so a result with only a tag still yields a bean with a null
     * initiator and campaign tag.
     */
    public TagInfoBean(GetSearchTagInfoResultData resultData) {
        if (null != resultData.apiTag) {
            mTag = new Tag(resultData.apiTag);
        }

        if (null != resultData.apiInitiator) {
            mInitiator = new User(resultData.apiInitiator);
        }

        if (null != resultData.apiCampaignTag) {
            mCampaignTag = new CampaignTag(resultData.apiCampaignTag);
        }
    }

    public Tag getTag() {
        return mTag;
    }

    public void setTag(Tag tag) {
        mTag = tag;
    }

    public CampaignTag getCampaignTag() {
        return mCampaignTag;
    }

    public void setCampaignTag(CampaignTag campaignTag) {
        mCampaignTag = campaignTag;
    }

    public User getInitiator() {
        return mInitiator;
    }

    public void setInitiator(User initiator) {
        mInitiator = initiator;
    }
}
