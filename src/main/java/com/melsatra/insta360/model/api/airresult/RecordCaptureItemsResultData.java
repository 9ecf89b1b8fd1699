/*
 * Copies a single "uid" string from a response object when the key is present.
 */
package com.melsatra.insta360.model.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.model.api.BaseApiResultData;

public class RecordCaptureItemsResultData extends BaseApiResultData {

    public String uid;

    public RecordCaptureItemsResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        // An absent key leaves uid null.
        if (data.containsKey("uid")) {
            uid = data.getString("uid");
        }
    }

    @Override
    public String toString() {
        return "RecordCaptureItemsResultData{" +
                "uid='" + uid + '\'' +
                '}';
    }
}
