/*
 * Holds the account and token returned once a bind sign-in succeeds. It reads the same two keys as
 * the sign-in attempt, each only when present, so either field can stay null.
 */
package com.melsatra.insta360.model.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.model.api.BaseApiResultData;
import com.melsatra.insta360.model.api.airresult.struct.ApiAccount;

/**
 * 绑定登录成功的data解析后
 */
public class DoBindResultData extends BaseApiResultData {

    public ApiAccount account;
    public String token;

    public DoBindResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        if (data.containsKey("account")) {
            // getApiAccount builds the nested "account" object into an ApiAccount model.
            account = ApiAccount.getApiAccount(data.getJSONObject("account"));
        }
        if (data.containsKey("token")) {
            token = data.getString("token");
        }
    }

    @Override
    public String toString() {
        return "DoBindResultData{" +
                "account=" + account +
                ", token='" + token + '\'' +
                '}';
    }
}
