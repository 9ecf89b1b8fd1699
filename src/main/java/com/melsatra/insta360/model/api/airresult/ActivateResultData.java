/*
 * Holds the activation record from the server, read from the nested "activation" object of the
 * response data. parseData copies each of the seven fields whose key is present. A missing key, or
 * an "activation" value of null, leaves the fields at their Java defaults: 0 for the two numbers
 * and null for the strings. toString prints every field for logging.
 */
package com.melsatra.insta360.model.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.model.api.BaseApiResultData;

/**
 * 激活结果
 */
public class ActivateResultData extends BaseApiResultData {

    public long create_time;
    public long create_timestamp;

    public String serial;
    public String equipment_code;
    public String ip;
    public String device_type;
    public String location;

    public ActivateResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        if (data.containsKey("activation")) {
            JSONObject s = data.getJSONObject("activation");
            if (s != null) {
                if (s.containsKey("create_time")) {
                    // getLong returns a Long that is unboxed into the primitive field, so a
                    // present "create_time" or "create_timestamp" must hold a number, not JSON
                    // null.
                    create_time = s.getLong("create_time");
                }
                if (s.containsKey("create_timestamp")) {
                    create_timestamp = s.getLong("create_timestamp");
                }
                if (s.containsKey("serial")) {
                    serial = s.getString("serial");
                }
                if (s.containsKey("equipment_code")) {
                    equipment_code = s.getString("equipment_code");
                }
                if (s.containsKey("ip")) {
                    ip = s.getString("ip");
                }
                if (s.containsKey("device_type")) {
                    device_type = s.getString("device_type");
                }
                if (s.containsKey("location")) {
                    location = s.getString("location");
                }
            }
        }
    }

    @Override
    public String toString() {
        return "ActivateResultData{" +
                "create_time=" + create_time +
                ", create_timestamp=" + create_timestamp +
                ", serial='" + serial + '\'' +
                ", equipment_code='" + equipment_code + '\'' +
                ", ip='" + ip + '\'' +
                ", device_type='" + device_type + '\'' +
                ", location='" + location + '\'' +
                '}';
    }
}
