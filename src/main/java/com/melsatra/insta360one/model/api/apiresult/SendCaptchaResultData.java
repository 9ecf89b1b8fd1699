/*
 * Result type for a reply whose data is not read: parseData is empty, so the object carries no
 * fields beyond those of its base class.
 */
package com.melsatra.insta360one.model.api.apiresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360one.model.api.BaseApiResultData;

public class SendCaptchaResultData extends BaseApiResultData {

    public SendCaptchaResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
    }
}
