/*
 * Holds the boolean "flag" read from the response object.
 */
package com.melsatra.insta360.model.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.model.api.BaseApiResultData;

public class UndoFollowResultData extends BaseApiResultData {

    public boolean flag;

    public UndoFollowResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        // When the key is absent flag keeps false, which looks the same as an explicit false.
        if (data.containsKey("flag")) {
            flag = data.getBoolean("flag");
        }
    }

    @Override
    public String toString() {
        return "UndoFollowResultData{" +
                "flag=" + flag +
                '}';
    }
}
