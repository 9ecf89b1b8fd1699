/*
 * Gathers a tag's details from a search API result: the tag, the user who started it and its
 * campaign data, each converted only when present. Any part missing stays null, so callers must
 * check each getter; setters let them replace parts later.
 */
package com.melsatra.insta360.community.ui.community.bean;

import com.melsatra.insta360.community.model.struct.CampaignTag;
import com.melsatra.insta360.community.model.struct.Tag;
import com.melsatra.insta360.community.model.struct.User;
import com.melsatra.insta360.model.api.airresult.GetSearchTagInfoResultData;

public class TagInfoBean {

    private Tag mTag;
    private User mInitiator;
    private CampaignTag mCampaignTag;

    /**
     * Each of the three parts is checked on its own, so a result may yield any mix of them, for
     * example a tag with no initiator.
     */
    public TagInfoBean(GetSearchTagInfoResultData data) {
        if (data.apiTag != null) {
            mTag = new Tag(data.apiTag);
        }
        if (data.apiInitiator != null) {
            mInitiator = new User(data.apiInitiator);
        }
        if (data.apiCampaignTag != null ) {
            mCampaignTag = new CampaignTag(data.apiCampaignTag);
        }
    }

    public Tag getTag() {
        return mTag;
    }

    public void setTag(Tag tag) {
        this.mTag = tag;
    }

    public CampaignTag getCampaignTag() {
        return mCampaignTag;
    }

    public void setCampaignTag(CampaignTag mCampaignTag) {
        this.mCampaignTag = mCampaignTag;
    }

    public User getInitiator() {
        return mInitiator;
    }

    public void setInitiator(User mInitiator) {
        this.mInitiator = mInitiator;
    }
}
