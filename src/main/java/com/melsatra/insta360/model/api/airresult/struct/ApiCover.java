/*
 * Holds a cover's url and key strings; null input gives null, and a missing key leaves its field
 * null.
 */
package com.melsatra.insta360.model.api.airresult.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiCover {

    public String url;
    public String key;

    public static ApiCover getApiCover(JSONObject jobjCover) {
        if (jobjCover != null) {
            ApiCover apiCover = new ApiCover();

            if (jobjCover.containsKey("url")) {
                apiCover.url = jobjCover.getString("url");
            }

            if (jobjCover.containsKey("key")) {
                apiCover.key = jobjCover.getString("key");
            }

            return apiCover;
        } else {
            return null;
        }
    }

}
