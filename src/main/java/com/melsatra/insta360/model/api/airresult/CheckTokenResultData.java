/*
 * Wraps the account returned by a token check. ApiAccount.getApiAccount builds it from the nested
 * "account" object, and account stays null when that key is missing. toString prints it for
 * logging.
 */
package com.melsatra.insta360.model.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.model.api.BaseApiResultData;
import com.melsatra.insta360.model.api.airresult.struct.ApiAccount;

/**
 * token校验结果
 */
public class CheckTokenResultData extends BaseApiResultData {

    public ApiAccount account;

    public CheckTokenResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        if (data.containsKey("account")) {
            account = ApiAccount.getApiAccount(data.getJSONObject("account"));
        }
    }

    @Override
    public String toString() {
        return "CheckTokenResultData{" +
                "account=" + account +
                '}';
    }
}
