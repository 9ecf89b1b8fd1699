/*
 * Extracts a single post from the "share" object of a JSON result and turns it into an ApiPost
 * through ApiPost.getApiPost.
 */
package com.melsatra.insta360.model.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.model.api.BaseApiResultData;
import com.melsatra.insta360.model.api.airresult.struct.ApiPost;

public class GetPostInfoResultData extends BaseApiResultData {

    public GetPostInfoResultData(JSONObject object) {
        super(object);
    }

    /**
     * Null when the result has no "share" key; toString then prints apiPost=null.
     */
    public ApiPost apiPost;

    @Override
    protected void parseData(JSONObject object) {
        if (object.containsKey("share")) {
            JSONObject shareJobj = object.getJSONObject("share");
            apiPost = ApiPost.getApiPost(shareJobj);
        }
    }

    @Override
    public String toString() {
        return "GetPostInfoResultData{" +
                "apiPost=" + apiPost +
                '}';
    }
}
