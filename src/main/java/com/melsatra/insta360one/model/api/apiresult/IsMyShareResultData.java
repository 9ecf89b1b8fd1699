/*
 * Reads the self_share flag from the response data into a private field, which is exposed only
 * through isSelfShare.
 */
package com.melsatra.insta360one.model.api.apiresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360one.model.api.BaseApiResultData;

public class IsMyShareResultData extends BaseApiResultData {

    private boolean selfShare;

    public IsMyShareResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        selfShare = data.getBoolean("self_share");
    }

    public boolean isSelfShare() {
        return selfShare;
    }

}
