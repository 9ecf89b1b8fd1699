/*
 * Reads the token and the account returned by a bind sign-in attempt; each field stays null when
 * its key is missing.
 */
package com.melsatra.insta360.model.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.model.api.BaseApiResultData;
import com.melsatra.insta360.model.api.airresult.struct.ApiAccount;

/**
 * 尝试绑定登录
 */
public class BindSignInResultData extends BaseApiResultData {

    /**
     * 请求成功后返回的token
     */
    public String token;

    public ApiAccount account;

    public BindSignInResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        if (data.containsKey("token")) {
            token = data.getString("token");
        }
        if (data.containsKey("account")) {
            // The nested "account" object is passed to ApiAccount.getApiAccount, which builds the
            // account model.
            account = ApiAccount.getApiAccount(data.getJSONObject("account"));
        }
    }

}
