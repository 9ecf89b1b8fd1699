/*
 * Reads the boolean "flag" from the response to a comment deletion; flag stays false when the key
 * is missing.
 */
package com.melsatra.insta360.model.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.model.api.BaseApiResultData;

/**
 * 删除结果
 */
public class DeleteCommentResultData extends BaseApiResultData {

    public boolean flag;

    public DeleteCommentResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        if (data.containsKey("flag")) {
            // The Boolean from getBoolean is unboxed, so a present "flag" must not be JSON null.
            flag = data.getBoolean("flag");
        }
    }

    @Override
    public String toString() {
        return "DeleteCommentResultData{" +
                "flag=" + flag +
                '}';
    }
}
