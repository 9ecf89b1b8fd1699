/*
 * Result wrapper that exposes the devices array from the API response data.
 */
package com.melsatra.insta360one.model.api.apiresult;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360one.model.api.BaseApiResultData;

public class Compatibility3kResultData extends BaseApiResultData {

    public JSONArray devices;

    public Compatibility3kResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        // The array is kept as a raw JSONArray; its elements are not converted here.
        devices = data.getJSONArray("devices");
    }

}
