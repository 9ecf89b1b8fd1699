/*
 * Result wrapper that holds the push and play URLs from the response data.
 */
package com.melsatra.insta360one.model.api.apiresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360one.model.api.BaseApiResultData;

public class GetMoredooLiveInfoResultData extends BaseApiResultData {

    public String pushUrl;
    public String playUrl;

    public GetMoredooLiveInfoResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        // The response keys are lowercase pushurl and playurl, while the field names are
        // camelCase.
        this.pushUrl = data.getString("pushurl");
        this.playUrl = data.getString("playurl");
    }

}
