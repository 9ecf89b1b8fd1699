/*
 * Result wrapper for deleting a user share. parseData reads nothing, so this class adds no fields
 * beyond BaseApiResultData.
 */
package com.melsatra.insta360one.model.api.apiresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360one.model.api.BaseApiResultData;

public class DeleteUserShareResult extends BaseApiResultData {

    public DeleteUserShareResult(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
    }

}
