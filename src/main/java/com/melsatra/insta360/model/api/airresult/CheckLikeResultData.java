/*
 * Reads the single "like" flag from a response; it stays false when the key is missing.
 */
package com.melsatra.insta360.model.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.model.api.BaseApiResultData;

public class CheckLikeResultData extends BaseApiResultData {

    public boolean like;

    public CheckLikeResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        if (data.containsKey("like")) {
            // getBoolean returns a Boolean that is unboxed here, so a present key must not hold
            // JSON null.
            like = data.getBoolean("like");
        }
    }

    @Override
    public String toString() {
        return "CheckLikeResultData{" +
                "like=" + like +
                '}';
    }
}
