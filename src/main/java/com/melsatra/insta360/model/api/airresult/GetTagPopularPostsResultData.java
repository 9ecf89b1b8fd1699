/*
 * Maps the "shares" array of a JSON result to ApiPost objects via ApiPost.getApiPost, keeping the
 * array's order; GetTagRecentPostsResultData parses exactly the same way.
 */
package com.melsatra.insta360.model.api.airresult;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.model.api.BaseApiResultData;
import com.melsatra.insta360.model.api.airresult.struct.ApiPost;

import java.util.ArrayList;
import java.util.List;

public class GetTagPopularPostsResultData extends BaseApiResultData {

    public List<ApiPost> apiPosts;

    public GetTagPopularPostsResultData(JSONObject object) {
        super(object);
    }

    @Override
    protected void parseData(JSONObject object) {
        // apiPosts stays null without a "shares" key and is empty for an empty array.
        if (object.containsKey("shares")) {
            JSONArray sharesArray = object.getJSONArray("shares");
            apiPosts = new ArrayList<>();
            for (int i = 0; i < sharesArray.size(); i++) {
                JSONObject obj = sharesArray.getJSONObject(i);
                ApiPost post = ApiPost.getApiPost(obj);
                apiPosts.add(post);
            }
        }
    }
}
