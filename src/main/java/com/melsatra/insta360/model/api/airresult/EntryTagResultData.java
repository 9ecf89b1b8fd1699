/*
 * Result type whose response data is not read; parseData is empty and the class declares no
 * fields.
 */
package com.melsatra.insta360.model.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.model.api.BaseApiResultData;

public class EntryTagResultData extends BaseApiResultData {
    public EntryTagResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
    }
}
