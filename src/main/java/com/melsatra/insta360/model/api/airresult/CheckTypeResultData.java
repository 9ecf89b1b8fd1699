/*
 * Reads an account-type string and a nested bind object from a response. Each field is set only
 * when its key is present and otherwise stays null.
 */
package com.melsatra.insta360.model.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.model.api.BaseApiResultData;
import com.melsatra.insta360.model.api.airresult.struct.ApiBind;

/**
 * 账号类型检查
 */
public class CheckTypeResultData extends BaseApiResultData {

    public String type;
    public ApiBind bind;

    public CheckTypeResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        if (data.containsKey("type")) {
            type = data.getString("type");
        }
        if (data.containsKey("bind")) {
            // The "bind" object is converted into the ApiBind model by ApiBind.getApiBind; type
            // and bind are read independently, so either can be set without the other.
            bind = ApiBind.getApiBind(data.getJSONObject("bind"));
        }
    }

    @Override
    public String toString() {
        return "CheckTypeResultData{" +
                "type='" + type + '\'' +
                ", bind=" + bind +
                '}';
    }
}
