/*
 * Parses a follow record into an account, delegated to ApiAccount.getApiAccount, and a create_time
 * value; construction goes only through getApiFollow, which returns null for null input.
 */
package com.melsatra.insta360.model.api.airresult.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiFollow {
    public ApiAccount account;
    public long create_time;

    private ApiFollow() {

    }

    public static ApiFollow getApiFollow(JSONObject apiFollowJobj) {
        if (apiFollowJobj != null) {
            ApiFollow apiFollow = new ApiFollow();

            if (apiFollowJobj.containsKey("account")) {
                JSONObject accountJobj = apiFollowJobj.getJSONObject("account");
                ApiAccount apiAccount = ApiAccount.getApiAccount(accountJobj);
                apiFollow.account = apiAccount;
            }
            // create_time stays 0 when the key is absent, so a stored 0 cannot be told apart from
            // a missing time.
            if (apiFollowJobj.containsKey("create_time")) {
                apiFollow.create_time = apiFollowJobj.getLong("create_time");
            }

            return apiFollow;
        }
        return null;
    }

    @Override
    public String toString() {
        return "ApiFollow{" +
                "create_time=" + create_time +
                ", account=" + account +
                '}';
    }
}
