/*
 * Reads app, version and url from a nested "translation" object in the response. Each inner key is
 * checked separately, so a partial object fills only the fields it has.
 */
package com.melsatra.insta360.model.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.model.api.BaseApiResultData;

public class UpdateTranslationResultData extends BaseApiResultData {
    public String app;
    public long   version;
    public String url;

    public UpdateTranslationResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        // The outer key is checked first. With no "translation" object, app and url stay null and
        // version stays 0.
        if (data.containsKey("translation")) {
            JSONObject translation = data.getJSONObject("translation");

            if (translation.containsKey("app")) {
                app = translation.getString("app");
            }
            if (translation.containsKey("version")) {
                // Version is stored as long, so a numeric version in the response is kept as a
                // whole number.
                version = translation.getLong("version");
            }
            if (translation.containsKey("url")) {
                url = translation.getString("url");
            }
        }
    }

    @Override
    public String toString() {
        return "UpdateTranslationResultData{" + "app='" + app + '\'' + ", version=" + version
                + ", url='" + url + '\'' + '}';
    }
}
