/*
 * Result wrapper that holds the uuid string from the response data.
 */
package com.melsatra.insta360one.model.api.apiresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360one.model.api.BaseApiResultData;

public class FindUUIDBySerialResultData extends BaseApiResultData {

    public String uuid;

    public FindUUIDBySerialResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        // getString yields null when the uuid key is absent.
        uuid = data.getString("uuid");
    }

}
