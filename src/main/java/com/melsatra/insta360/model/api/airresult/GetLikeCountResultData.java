/*
 * Reads the like total from the "count" key of a JSON result into a long, which toString then
 * shows.
 */
package com.melsatra.insta360.model.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.model.api.BaseApiResultData;

public class GetLikeCountResultData extends BaseApiResultData {

    public GetLikeCountResultData(JSONObject object) {
        super(object);
    }

    /**
     * Left at 0 when "count" is absent, which looks the same as zero likes.
     */
    public long count;

    @Override
    protected void parseData(JSONObject object) {
        if (object.containsKey("count")) {
            count = object.getLong("count");
        }
    }

    @Override
    public String toString() {
        return "GetLikeCountResultData{" +
                "count=" + count +
                '}';
    }
}
