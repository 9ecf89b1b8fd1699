/*
 * Reads an integer "count" from a response; count stays 0 when the key is missing.
 */
package com.melsatra.insta360.model.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.model.api.BaseApiResultData;

public class CheckRecoverCountResultData extends BaseApiResultData {

    public int count;

    public CheckRecoverCountResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        if (data.containsKey("count")) {
            // getInteger yields an Integer that is unboxed into the int field, so the value must
            // be a non-null number.
            count = data.getInteger("count");
        }
    }

    @Override
    public String toString() {
        return "CheckRecoverCountResultData{" +
                "count=" + count +
                '}';
    }
}
