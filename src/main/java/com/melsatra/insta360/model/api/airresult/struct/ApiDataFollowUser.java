/*
 * Wraps a single account parsed from the "account" key of a JSON object; the private constructor
 * makes getApiDataFollowUser the only way to build one, and it returns null for null input.
 */
package com.melsatra.insta360.model.api.airresult.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiDataFollowUser {
    public ApiAccount account;

    private ApiDataFollowUser() {
    }

    public static ApiDataFollowUser getApiDataFollowUser(JSONObject followUserJobj) {
        if (followUserJobj != null) {
            ApiDataFollowUser followUser = new ApiDataFollowUser();

            // Without an "account" key the wrapper is still returned, with account left null.
            if (followUserJobj.containsKey("account")) {
                JSONObject accountJobj = followUserJobj.getJSONObject("account");
                ApiAccount apiAccount = ApiAccount.getApiAccount(accountJobj);
                followUser.account = apiAccount;
            }

            return followUser;
        }
        return null;
    }

    @Override
    public String toString() {
        return "ApiDataFollowUser{" +
                "account=" + account +
                '}';
    }
}
