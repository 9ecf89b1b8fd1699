/*
 * Reads the created post from the "share" key rather than a "post" key, converting it through
 * ApiPost.getApiPost. share stays null when the key is missing.
 */
package com.melsatra.insta360.model.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.model.api.BaseApiResultData;
import com.melsatra.insta360.model.api.airresult.struct.ApiPost;

/**
 * 分享结果
 */
public class CreatePostResultData extends BaseApiResultData {
    public ApiPost share;

    public CreatePostResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        if (data.containsKey("share")) {
            share = ApiPost.getApiPost(data.getJSONObject("share"));
        }
    }

    @Override
    public String toString() {
        return "CreatePostResultData{" +
                "share=" + share +
                '}';
    }
}
