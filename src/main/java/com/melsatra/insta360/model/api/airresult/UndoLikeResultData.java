/*
 * Holds a long "count" value read from the response object.
 */
package com.melsatra.insta360.model.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.model.api.BaseApiResultData;

public class UndoLikeResultData extends BaseApiResultData {

    public long count;

    public UndoLikeResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        // The count stays 0 if the key is missing, so a missing value reads the same as zero.
        if (data.containsKey("count")) {
            count = data.getLong("count");
        }
    }

    @Override
    public String toString() {
        return "UndoLikeResultData{" + "count=" + count + '}';
    }
}
