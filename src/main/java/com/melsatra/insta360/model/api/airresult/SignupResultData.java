/*
 * Parses a token and an ApiAccount from the response object. The account comes from the nested
 * "account" object through ApiAccount.getApiAccount.
 */
package com.melsatra.insta360.model.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.model.api.BaseApiResultData;
import com.melsatra.insta360.model.api.airresult.struct.ApiAccount;

public class SignupResultData extends BaseApiResultData {

    public String userToken;
    public ApiAccount account;

    public SignupResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        // Read without checking the key first; a response without "token" leaves userToken null
        // through getString.
        userToken = data.getString("token");
        if (data.containsKey("account")) {
            JSONObject accountJobj = data.getJSONObject("account");
            account = ApiAccount.getApiAccount(accountJobj);
        }
    }
}
