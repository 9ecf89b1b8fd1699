/*
 * Maps the "tags" array of a tag search result to ApiTag objects via ApiTag.getApiTag, preserving
 * array order.
 */
package com.melsatra.insta360.model.api.airresult;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.model.api.BaseApiResultData;
import com.melsatra.insta360.model.api.airresult.struct.ApiTag;

import java.util.ArrayList;
import java.util.List;

public class GetSearchTagsResultData extends BaseApiResultData {

    public GetSearchTagsResultData(JSONObject object) {
        super(object);
    }

    public List<ApiTag> tagList;

    @Override
    protected void parseData(JSONObject object) {
        // tagList is null when the key is absent and empty for an empty array, so callers must
        // handle both cases.
        if (object.containsKey("tags")) {
            tagList = new ArrayList<>();
            JSONArray tagsJarray = object.getJSONArray("tags");
            for (int i = 0; i < tagsJarray.size(); i++) {
                JSONObject obj = tagsJarray.getJSONObject(i);
                ApiTag apiTag = ApiTag.getApiTag(obj);
                tagList.add(apiTag);
            }
        }
    }
}
