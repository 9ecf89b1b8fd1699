/*
 * Result wrapper whose parseData reads nothing, so this class stores no recommendation data in
 * fields.
 */
package com.melsatra.insta360one.model.api.apiresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360one.model.api.BaseApiResultData;

/**
 * 推荐内容的精选数据
 */
public class ListDailyRecommendResultData extends BaseApiResultData {

    public ListDailyRecommendResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
    }

}
