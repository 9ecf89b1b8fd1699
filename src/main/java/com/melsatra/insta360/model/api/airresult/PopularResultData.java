/*
 * Turns the "shares" array of a response into a list of ApiPost, one per element in array order.
 */
package com.melsatra.insta360.model.api.airresult;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.model.api.BaseApiResultData;
import com.melsatra.insta360.model.api.airresult.struct.ApiPost;

import java.util.ArrayList;
import java.util.List;

public class PopularResultData extends BaseApiResultData {

    public List<ApiPost> shares;

    public PopularResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        // Without a "shares" key the field stays null. An empty array yields an empty list, and
        // null conversions are kept in place.
        if (data.containsKey("shares")) {
            JSONArray sharesArray = data.getJSONArray("shares");
            shares = new ArrayList<>();
            for (int i = 0; i < sharesArray.size(); i++) {
                JSONObject obj = sharesArray.getJSONObject(i);
                ApiPost post = ApiPost.getApiPost(obj);
                shares.add(post);
            }
        }
    }

    @Override
    public String toString() {
        return "PopularResultData{" +
                "shares=" + shares +
                '}';
    }
}
