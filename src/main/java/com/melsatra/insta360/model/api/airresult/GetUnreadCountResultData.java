/*
 * Reads the unread total from the "count" key of a JSON result as an int, which toString shows.
 */
package com.melsatra.insta360.model.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.model.api.BaseApiResultData;

public class GetUnreadCountResultData extends BaseApiResultData {

    public GetUnreadCountResultData(JSONObject object) {
        super(object);
    }

    /**
     * Left at 0 when the key is missing; unlike the like count, it is read as an int rather than a
     * long.
     */
    public int count;

    @Override
    protected void parseData(JSONObject object) {
        if (object.containsKey("count")) {
            count = object.getInteger("count");
        }
    }

    @Override
    public String toString() {
        return "GetUnreadCountResultData{" +
                "count=" + count +
                '}';
    }
}
