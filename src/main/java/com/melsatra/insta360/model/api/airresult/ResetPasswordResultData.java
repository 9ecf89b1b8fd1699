/*
 * Parses a token string and an ApiAccount from a response object. The account is built through
 * ApiAccount.getApiAccount from the nested "account" object.
 */
package com.melsatra.insta360.model.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.model.api.BaseApiResultData;
import com.melsatra.insta360.model.api.airresult.struct.ApiAccount;

public class ResetPasswordResultData extends BaseApiResultData {

    public String     userToken;
    public ApiAccount account;

    public ResetPasswordResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        // Read without a presence check; fastjson's getString returns null for a missing key, so
        // userToken is then null.
        userToken = data.getString("token");
        if (data.containsKey("account")) {
            JSONObject accountJobj = data.getJSONObject("account");
            account = ApiAccount.getApiAccount(accountJobj);
        }
    }
}
