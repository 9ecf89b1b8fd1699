/*
 * Reads the like "count" after a like action into a boxed Long. count stays null, not 0, when the
 * key is missing or its value is JSON null.
 */
package com.melsatra.insta360.model.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.model.api.BaseApiResultData;

public class DoLikeResultData extends BaseApiResultData {

    public Long count;

    public DoLikeResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        if (data.containsKey("count")) {
            count = data.getLong("count");
        }
    }

    @Override
    public String toString() {
        return "GetLikeCountResultData{" +
                "count=" + count +
                '}';
    }
}
