/*
 * Keeps the serial string read from the top level of the reply data.
 */
package com.melsatra.insta360one.model.api.apiresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360one.model.api.BaseApiResultData;

public class RequestBackupSerialResultData extends BaseApiResultData {

    public String serial;

    public RequestBackupSerialResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        // getString yields null when "serial" is absent, so callers must check serial before they
        // use it.
        serial = data.getString("serial");
    }
}
