/*
 * Extracts id and url from a nested "splash" object inside the response. Each inner key is copied
 * only if present, so a missing splash or key leaves id at 0 and url null.
 */
package com.melsatra.insta360.model.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.model.api.BaseApiResultData;

public class UpdateSplashResultData extends BaseApiResultData {
    public int        id;
    public String     url;

    public UpdateSplashResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        // The null check covers a "splash" key that is present but holds null. In that case both
        // fields keep their defaults instead of being read.
        if (data.containsKey("splash")) {
            JSONObject splashJSON = data.getJSONObject("splash");
            if(splashJSON != null) {
                if (splashJSON.containsKey("id")) {
                    id = splashJSON.getInteger("id");
                }
                if (splashJSON.containsKey("url")) {
                    url = splashJSON.getString("url");
                }
            }
        }
    }

    @Override
    public String toString() {
        return "UpdateSplashResultData{" +
                "id=" + id +
                ", url='" + url + '\'' +
                '}';
    }
}
