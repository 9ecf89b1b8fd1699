/*
 * Turns the "accounts" array of a JSON result into ApiAccount objects through
 * ApiAccount.getApiAccount, in array order.
 */
package com.melsatra.insta360.model.api.airresult;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.model.api.BaseApiResultData;
import com.melsatra.insta360.model.api.airresult.struct.ApiAccount;

import java.util.ArrayList;
import java.util.List;

public class GetRecommendUsersResultData extends BaseApiResultData {

    public GetRecommendUsersResultData(JSONObject object) {
        super(object);
    }

    public List<ApiAccount> accountsList;

    @Override
    protected void parseData(JSONObject object) {
        // Created before the key check, so accountsList is empty, never null, when "accounts" is
        // missing; the search variants leave it null instead.
        accountsList = new ArrayList<>();
        if (object.containsKey("accounts")) {
            JSONArray accountsJarray = object.getJSONArray("accounts");
            for (int i = 0; i < accountsJarray.size(); i++) {
                JSONObject obj = accountsJarray.getJSONObject(i);
                ApiAccount apiAccount = ApiAccount.getApiAccount(obj);
                accountsList.add(apiAccount);
            }
        }
    }

}
