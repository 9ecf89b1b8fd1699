/*
 * Result type for a binding request whose data is not read; parseData is empty and the class
 * declares no fields.
 */
package com.melsatra.insta360.model.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.model.api.BaseApiResultData;

/**
 * 绑定反馈结果
 */
public class FacebookBindingResult extends BaseApiResultData {
    public FacebookBindingResult(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
    }
}
