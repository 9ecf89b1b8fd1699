/*
 * Result wrapper for a page of user shares. parseData is empty, so this class stores nothing from
 * data in fields.
 */
package com.melsatra.insta360one.model.api.apiresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360one.model.api.BaseApiResultData;

public class ListUserSharePageResultData extends BaseApiResultData {

    public ListUserSharePageResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
    }

}
