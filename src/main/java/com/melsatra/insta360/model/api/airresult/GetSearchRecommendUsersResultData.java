/*
 * Collects recommended accounts for search from the "accounts" array, mapping each element through
 * ApiAccount.getApiAccount in order.
 */
package com.melsatra.insta360.model.api.airresult;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.model.api.BaseApiResultData;
import com.melsatra.insta360.model.api.airresult.struct.ApiAccount;

import java.util.ArrayList;
import java.util.List;

public class GetSearchRecommendUsersResultData extends BaseApiResultData {

    public List<ApiAccount> accountsList;

    public GetSearchRecommendUsersResultData(JSONObject object) {
        super(object);
    }

    @Override
    protected void parseData(JSONObject object) {
        // Unlike GetRecommendUsersResultData, the list is allocated only when the key exists, so
        // accountsList is null for a response without "accounts".
        if (object.containsKey("accounts")) {
            accountsList = new ArrayList<>();
            JSONArray accountsJarray = object.getJSONArray("accounts");
            for (int i = 0; i < accountsJarray.size(); i++) {
                JSONObject obj = accountsJarray.getJSONObject(i);
                ApiAccount apiAccount = ApiAccount.getApiAccount(obj);
                accountsList.add(apiAccount);
            }
        }
    }

}
