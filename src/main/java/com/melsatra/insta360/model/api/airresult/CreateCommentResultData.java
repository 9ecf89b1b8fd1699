/*
 * Holds the comment the server returns after one is created. ApiComment.getApiComment converts it
 * from the nested "comment" object. comment stays null when the key is missing, and toString
 * prints it.
 */
package com.melsatra.insta360.model.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.model.api.BaseApiResultData;
import com.melsatra.insta360.model.api.airresult.struct.ApiComment;

/**
 * 评论结果
 */
public class CreateCommentResultData extends BaseApiResultData {

    public ApiComment comment;

    public CreateCommentResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        if (data.containsKey("comment")) {
            JSONObject commentJobj = data.getJSONObject("comment");
            comment = ApiComment.getApiComment(commentJobj);
        }
    }

    @Override
    public String toString() {
        return "CreateCommentResultData{" +
                "comment=" + comment +
                '}';
    }
}
