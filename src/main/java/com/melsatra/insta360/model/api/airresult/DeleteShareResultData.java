/*
 * Result type for a share deletion whose data is never read: parseData is empty and the class adds
 * no fields.
 */
package com.melsatra.insta360.model.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.model.api.BaseApiResultData;

/**
 * 删除结果
 */
public class DeleteShareResultData extends BaseApiResultData {

    public DeleteShareResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
    }

}
