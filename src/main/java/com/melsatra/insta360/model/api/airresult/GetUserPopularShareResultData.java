/*
 * Parses a user's popular posts from the "list" array, converting each element with
 * ApiPost.getApiPost and showing the result in toString.
 */
package com.melsatra.insta360.model.api.airresult;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.model.api.BaseApiResultData;
import com.melsatra.insta360.model.api.airresult.struct.ApiPost;

import java.util.ArrayList;
import java.util.List;

public class GetUserPopularShareResultData extends BaseApiResultData {

    public GetUserPopularShareResultData(JSONObject object) {
        super(object);
    }

    public List<ApiPost> list;

    @Override
    protected void parseData(JSONObject object) {
        // Null without a "list" key, empty for an empty array; the key here is "list", not the
        // "shares" key that the tag post results read.
        if (object.containsKey("list")) {
            list = new ArrayList<>();
            JSONArray jsonArray = object.getJSONArray("list");
            for (int i = 0; i < jsonArray.size(); i++) {
                ApiPost apiPost = ApiPost.getApiPost(jsonArray.getJSONObject(i));
                list.add(apiPost);
            }
        }
    }

    @Override
    public String toString() {
        return "GetUserPopularShareResultData{" +
                "list=" + list +
                '}';
    }
}
