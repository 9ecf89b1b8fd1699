/*
 * Result wrapper that records whether the API response's data reports success.
 */
package com.melsatra.insta360one.model.api.apiresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360one.model.api.BaseApiResultData;

public class CheckInsta360LiveTokenResultData extends BaseApiResultData {

    public boolean ok;

    public CheckInsta360LiveTokenResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        // The response key is success, but the value is stored in the field named ok.
        ok = data.getBoolean("success");
    }

}
