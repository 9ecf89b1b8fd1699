/*
 * Parses a "shares" array into ApiPost objects along with a "queue" string from the same response
 * object.
 */
package com.melsatra.insta360.model.api.airresult;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.model.api.BaseApiResultData;
import com.melsatra.insta360.model.api.airresult.struct.ApiPost;

import java.util.ArrayList;
import java.util.List;

public class RecentResultData extends BaseApiResultData {

    public List<ApiPost> shares;
    /**
     * Copied verbatim from the response and null when the key is absent.
     */
    public String queue;

    public RecentResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        if (data.containsKey("shares")) {
            JSONArray sharesArray = data.getJSONArray("shares");
            shares = new ArrayList<>();
            for (int i = 0; i < sharesArray.size(); i++) {
                JSONObject obj = sharesArray.getJSONObject(i);
                ApiPost post = ApiPost.getApiPost(obj);
                shares.add(post);
            }
        }
        // Read independently of shares, so either field can be set without the other.
        if (data.containsKey("queue")) {
            queue = data.getString("queue");
        }
    }

    @Override
    public String toString() {
        return "RecentResultData{" + "shares=" + shares + ",queue=" + queue + '}';
    }
}
