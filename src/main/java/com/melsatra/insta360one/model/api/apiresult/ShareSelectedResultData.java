/*
 * Result type for a reply with no fields to read: the empty parseData leaves the object with only
 * what its base class holds.
 */
package com.melsatra.insta360one.model.api.apiresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360one.model.api.BaseApiResultData;

public class ShareSelectedResultData extends BaseApiResultData {

    public ShareSelectedResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
    }
}
