/*
 * Result type for a reply with nothing to read: parseData is empty, so the object holds only what
 * its base class holds.
 */
package com.melsatra.insta360one.model.api.apiresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360one.model.api.BaseApiResultData;

public class RecordResultData extends BaseApiResultData {

    public RecordResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {

    }
}
