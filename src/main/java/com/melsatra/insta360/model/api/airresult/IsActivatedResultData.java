/*
 * Reads the "activated" flag from a JSON result into a boolean.
 */
package com.melsatra.insta360.model.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.model.api.BaseApiResultData;

/**
 * <p>Title: IsActivatedResultData</p>
 * <p>Description: 获取用户是否激活.</p>
 *
 */
public class IsActivatedResultData extends BaseApiResultData {

    public IsActivatedResultData(JSONObject object) {
        super(object);
    }

    /**
     * False when the key is absent, so a missing flag is treated the same as not activated.
     */
    public boolean activated;

    @Override
    protected void parseData(JSONObject object) {
        if (object.containsKey("activated")) {
            activated = object.getBoolean("activated");
        }
    }
}
