/*
 * Copies the id, gender and age range out of a Graph profile JSON. It also keeps a fastjson copy
 * of the whole object, made by serializing and reparsing it.
 */
package com.melsatra.insta360.model.thirdparty.facebook;

import org.json.JSONObject;

/**
 * Facebook - the profile (/me) that is sent to the server when an account is bound.
 */
public class FbBindingProfile {

    private final String id;
    private final String gender;
    private final JSONObject age_range;
    private final com.alibaba.fastjson.JSONObject extraJson;

    public FbBindingProfile(JSONObject jsonObject) {
        // The null fallback keeps a missing key as null instead of the empty string that the
        // one-argument optString would return.
        id = jsonObject.optString("id", null);
        gender = jsonObject.optString("gender", null);
        age_range = jsonObject.optJSONObject("age_range");
        // Going through the string builds a separate fastjson tree, so later changes to jsonObject
        // do not reach extraJson.
        extraJson = com.alibaba.fastjson.JSONObject.parseObject(jsonObject.toString());
    }

    public String getId() {
        return id;
    }

    public String getGender() {
        return gender;
    }

    public JSONObject getAge_range() {
        return age_range;
    }

    /**
     * The whole profile, as the server's "extra".
     */
    public com.alibaba.fastjson.JSONObject getExtraJson() {
        return extraJson;
    }
}
