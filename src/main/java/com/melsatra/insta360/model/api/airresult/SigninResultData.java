/*
 * Parses a token string and an ApiAccount from a response object. Each is read only when its key
 * exists, so either can be null independently.
 */
package com.melsatra.insta360.model.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.model.api.BaseApiResultData;
import com.melsatra.insta360.model.api.airresult.struct.ApiAccount;

public class SigninResultData extends BaseApiResultData {

    public String     userToken;
    public ApiAccount account;

    public SigninResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        // Guarded here, so a missing "token" leaves userToken null without a lookup.
        if (data.containsKey("token")) {
            userToken = data.getString("token");
        }
        if (data.containsKey("account")) {
            JSONObject accountJobj = data.getJSONObject("account");
            account = ApiAccount.getApiAccount(accountJobj);
        }
    }
}
