/*
 * Converts the "tags" array of a search recommendation result into ApiTag objects with
 * ApiTag.getApiTag, keeping array order.
 */
package com.melsatra.insta360.model.api.airresult;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.model.api.BaseApiResultData;
import com.melsatra.insta360.model.api.airresult.struct.ApiTag;

import java.util.ArrayList;
import java.util.List;

public class GetSearchRecommendTagsResultData extends BaseApiResultData {

    public GetSearchRecommendTagsResultData(JSONObject object) {
        super(object);
    }

    public List<ApiTag> tagList;

    @Override
    protected void parseData(JSONObject object) {
        // The list is created only inside this branch, so tagList stays null when "tags" is absent
        // and is empty for an empty array.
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
