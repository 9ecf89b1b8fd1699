/*
 * Result of the binding call. parseData reads nothing from data, so only the base class holds any
 * state.
 */
package com.melsatra.insta360one.model.api.apiresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360one.model.api.BaseApiResultData;

/**
 * facebook 注册绑定的结果
 */
public class FacebookBindingResult extends BaseApiResultData {

    public FacebookBindingResult(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
    }

}
