/*
 * Result type for following the official account; parseData reads nothing, so the class carries no
 * fields of its own.
 */
package com.melsatra.insta360.model.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.model.api.BaseApiResultData;

public class DoFollowOfficialResultData extends BaseApiResultData {

    public DoFollowOfficialResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
    }

}
