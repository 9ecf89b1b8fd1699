/*
 * Result wrapper that holds the serial string from the response data.
 */
package com.melsatra.insta360one.model.api.apiresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360one.model.api.BaseApiResultData;

public class FindSerialByUUIDResultData extends BaseApiResultData {

    public String serial;

    public FindSerialByUUIDResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        // getString yields null when the serial key is absent.
        serial = data.getString("serial");
    }

}
