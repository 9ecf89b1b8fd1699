/*
 * Reads the public IP address string from the "ip" key of a response. ip stays null when the key
 * is missing, and toString prints it.
 */
package com.melsatra.insta360.model.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.model.api.BaseApiResultData;

/**
 * 获取外网ip结果
 */
public class FetchIPResultData extends BaseApiResultData {

    // 外网ip
    public String ip;

    public FetchIPResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        if (data.containsKey("ip")) {
            ip = data.getString("ip");
        }
    }

    @Override
    public String toString() {
        return "FetchIPResultData{" +
                "ip='" + ip + '\'' +
                '}';
    }
}
