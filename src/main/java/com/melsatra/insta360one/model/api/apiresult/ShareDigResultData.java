/*
 * Keeps the count value from the reply data as an int.
 */
package com.melsatra.insta360one.model.api.apiresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360one.model.api.BaseApiResultData;

public class ShareDigResultData extends BaseApiResultData {

    public int count;

    public ShareDigResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        // getIntValue returns 0 when "count" is missing or null, so zero can mean either no count
        // or a real zero.
        count = data.getIntValue("count");
    }
}
