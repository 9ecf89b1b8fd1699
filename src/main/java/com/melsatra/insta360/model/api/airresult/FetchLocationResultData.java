/*
 * Reads country, province and city from the nested "location" object. Each string is set only when
 * its key exists, so a partial location leaves the others null.
 */
package com.melsatra.insta360.model.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.model.api.BaseApiResultData;

/**
 * 获取地理位置
 */
public class FetchLocationResultData extends BaseApiResultData {

    public String country;
    public String province;
    public String city;

    public FetchLocationResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        if (data.containsKey("location")) {
            // The "location" value must be an object. The class overrides no toString, so printing
            // it uses the inherited one.
            JSONObject location = data.getJSONObject("location");
            if (location.containsKey("country")) {
                country = location.getString("country");
            }
            if (location.containsKey("province")) {
                province = location.getString("province");
            }
            if (location.containsKey("city")) {
                city = location.getString("city");
            }
        }
    }

}
