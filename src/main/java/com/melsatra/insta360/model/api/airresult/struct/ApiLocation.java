/*
 * Holds a location name in two languages, read from the "en" and "zh" keys of a JSON object;
 * getApiLocation returns null for null input.
 */
package com.melsatra.insta360.model.api.airresult.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiLocation {

    public String zh;
    public String en;

    public static ApiLocation getApiLocation(JSONObject apiLocationJobj) {
        if (apiLocationJobj != null) {
            ApiLocation apiLocation = new ApiLocation();

            // Both names are read only when "en" is present; an object that has only "zh" leaves
            // both fields null.
            if (apiLocationJobj.containsKey("en")) {
                apiLocation.en = apiLocationJobj.getString("en");
                apiLocation.zh = apiLocationJobj.getString("zh");
            }

            return apiLocation;
        }
        return null;
    }

    @Override
    public String toString() {
        return "ApiLocation{" +
                "en='" + en + '\'' +
                ", zh='" + zh + '\'' +
                '}';
    }
}
