/*
 * Result wrapper that holds the single url string from the response data.
 */
package com.melsatra.insta360one.model.api.apiresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360one.model.api.BaseApiResultData;

public class GetcustomerServiceLinkResultData extends BaseApiResultData {

    public String url;

    public GetcustomerServiceLinkResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        url = data.getString("url");
    }
}
