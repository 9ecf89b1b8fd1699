/*
 * Extracts the firmware version strings from the compatibility object in the response data into a
 * list.
 */
package com.melsatra.insta360one.model.api.apiresult;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360one.model.api.BaseApiResultData;

import java.util.ArrayList;
import java.util.List;

public class GetCompatibilityResultData extends BaseApiResultData {

    public List<String> firmwareVersions;

    public GetCompatibilityResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        JSONObject compatibility = data.getJSONObject("compatibility");
        JSONArray firmware = compatibility.getJSONArray("firmware");
        // Versions are copied in array order; an empty firmware array gives an empty list, not
        // null.
        firmwareVersions = new ArrayList<>();
        for (int i = 0; i < firmware.size(); i++) {
            String version = firmware.getString(i);
            firmwareVersions.add(version);
        }
    }

}
