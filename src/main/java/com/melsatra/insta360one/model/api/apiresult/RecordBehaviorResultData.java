/*
 * Parses a reply whose data carries one "ok" flag.
 */
package com.melsatra.insta360one.model.api.apiresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360one.model.api.BaseApiResultData;

public class RecordBehaviorResultData extends BaseApiResultData {

    public boolean ok;

    public RecordBehaviorResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        // "ok" must be present, because getBoolean returns a boxed Boolean and a missing key
        // throws a NullPointerException when it is unboxed.
        ok = data.getBoolean("ok");
    }
}
