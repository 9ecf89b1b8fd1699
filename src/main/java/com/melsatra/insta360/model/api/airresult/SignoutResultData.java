/*
 * Result type that extracts no data, since parseData leaves the response untouched.
 */
package com.melsatra.insta360.model.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.model.api.BaseApiResultData;

public class SignoutResultData extends BaseApiResultData {

    public SignoutResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        // 无返回参数
    }
}
