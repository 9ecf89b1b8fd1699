/*
 * Holds the integer recover_count taken from the response object.
 */
package com.melsatra.insta360.model.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.model.api.BaseApiResultData;

public class RecoverResultData extends BaseApiResultData {

    public int    recover_count;

    public RecoverResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        // Only copied when the key exists; otherwise the field stays 0, the same as a reported
        // zero.
        if (data.containsKey("recover_count")) {
            recover_count = data.getInteger("recover_count");
        }
    }

    @Override
    public String toString() {
        return "RecoverResultData{" +
                "recover_count=" + recover_count +
                '}';
    }
}
