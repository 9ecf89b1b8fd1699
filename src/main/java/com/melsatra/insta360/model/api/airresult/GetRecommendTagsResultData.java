/*
 * Reads the recommended tag names from a JSON result into a String array. The whole raw object is
 * logged at info level before any parsing.
 */
package com.melsatra.insta360.model.api.airresult;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.model.api.BaseApiResultData;

import java.util.Arrays;

/**
 * <p>推荐的tag列表</p>
 *
 */
public class GetRecommendTagsResultData extends BaseApiResultData {

    public GetRecommendTagsResultData(JSONObject object) {
        super(object);
    }

    public String[] tags;

    @Override
    protected void parseData(JSONObject object) {
        Logger.getLogger(GetRecommendTagsResultData.class).i("tags: " + object.toJSONString());
        if (object.containsKey("tags")) {
            JSONArray tags = object.getJSONArray("tags");
            // The array is sized to the JSON array, so its length equals the number of tags; tags
            // stays null when the key is absent.
            this.tags = new String[tags.size()];
            for (int i = 0; i < tags.size(); i++) {
                // Elements are cast directly to String, so a non-string entry in the array throws
                // ClassCastException.
                String tag = (String) tags.get(i);
                this.tags[i] = tag;
            }
        }
    }

    @Override
    public String toString() {
        return "GetRecommendTagsResultData{" +
                "tags=" + Arrays.toString(tags) +
                '}';
    }
}
