/*
 * Holds one integer count read from the response object.
 */
package com.melsatra.insta360.model.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.model.api.BaseApiResultData;

public class RecordStayTimeResultData extends BaseApiResultData {

    public int count;

    public RecordStayTimeResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        // When "count" is missing the field keeps 0, which cannot be told apart from a returned
        // zero.
        if (data.containsKey("count")) {
            count = data.getInteger("count");
        }
    }

    @Override
    public String toString() {
        return "RecordResultData{" +
                "count=" + count +
                '}';
    }
}
