/*
 * Builds the list of accounts found by a user search, converting each element of "accounts" with
 * ApiAccount.getApiAccount in array order.
 */
package com.melsatra.insta360.model.api.airresult;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.model.api.BaseApiResultData;
import com.melsatra.insta360.model.api.airresult.struct.ApiAccount;

import java.util.ArrayList;
import java.util.List;

public class GetSearchUsersResultData extends BaseApiResultData {

    public GetSearchUsersResultData(JSONObject object) {
        super(object);
    }

    public List<ApiAccount> accountsList;

    @Override
    protected void parseData(JSONObject object) {
        // The list is allocated only when "accounts" is present, so accountsList is null for a
        // response without that key and empty for an empty array.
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
