/*
 * Holds a single token string taken from the response object.
 */
package com.melsatra.insta360.model.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.model.api.BaseApiResultData;

public class RefreshTokenResultData extends BaseApiResultData {
    public String token;

    public RefreshTokenResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        // Guarded by containsKey, so a response without "token" leaves the field null.
        if (data.containsKey("token")) {
            token = data.getString("token");
        }
    }

    @Override
    public String toString() {
        return "RefreshTokenResultData{" +
                "token='" + token + '\'' +
                '}';
    }
}
