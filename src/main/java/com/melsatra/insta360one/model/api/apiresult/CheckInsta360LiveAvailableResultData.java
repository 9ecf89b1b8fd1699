/*
 * Result wrapper that reads the available flag from an API response's data object.
 */
package com.melsatra.insta360one.model.api.apiresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360one.model.api.BaseApiResultData;

public class CheckInsta360LiveAvailableResultData extends BaseApiResultData {

    public boolean available;

    public CheckInsta360LiveAvailableResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        // The key is read as a Boolean and unboxed into the primitive field.
        available = data.getBoolean("available");
    }

}
