/*
 * Holds the ApiAccount built from the nested "account" object of the response.
 */
package com.melsatra.insta360.model.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.model.api.BaseApiResultData;
import com.melsatra.insta360.model.api.airresult.struct.ApiAccount;

public class SetProfileResultData extends BaseApiResultData {

    public ApiAccount account;

    public SetProfileResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        // The nested object is passed to getApiAccount as returned. A response without "account"
        // leaves the field null.
        if (data.containsKey("account")) {
            JSONObject accountJobj = data.getJSONObject("account");
            account = ApiAccount.getApiAccount(accountJobj);
        }
    }

    @Override
    public String toString() {
        return "SetProfileResultData{" +
                "account=" + account +
                '}';
    }
}
