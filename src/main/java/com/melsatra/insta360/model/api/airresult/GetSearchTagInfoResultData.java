/*
 * Parses tag details from a search result. The optional "campaign_tag", "initiator" and "tag"
 * objects are each handed to their own factory: ApiCampaignTag, ApiAccount and ApiTag.
 */
package com.melsatra.insta360.model.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.model.api.BaseApiResultData;
import com.melsatra.insta360.model.api.airresult.struct.ApiAccount;
import com.melsatra.insta360.model.api.airresult.struct.ApiCampaignTag;
import com.melsatra.insta360.model.api.airresult.struct.ApiTag;

public class GetSearchTagInfoResultData extends BaseApiResultData {

    /**
     * Each of these three fields is null when its key is missing, independently of the other two.
     */
    public ApiCampaignTag apiCampaignTag;
    /**
     * Built from the "initiator" key with the same account parser that the user list results use.
     */
    public ApiAccount apiInitiator;
    public ApiTag apiTag;

    public GetSearchTagInfoResultData(JSONObject object) {
        super(object);
    }

    @Override
    protected void parseData(JSONObject object) {
        if (object.containsKey("campaign_tag")) {
            apiCampaignTag = ApiCampaignTag.getApiCampaignTag(object.getJSONObject("campaign_tag"));
        }
        if (object.containsKey("initiator")) {
            apiInitiator = ApiAccount.getApiAccount(object.getJSONObject("initiator"));
        }
        if (object.containsKey("tag")) {
            apiTag = ApiTag.getApiTag(object.getJSONObject("tag"));
        }
    }

}
