/*
 * Parses a JSON object into a post from "share" and an account from "account", passing each to
 * ApiPost.getApiPost and ApiAccount.getApiAccount. The private constructor forces construction
 * through getApiDataLikePost, which returns null for null input and leaves fields for absent keys
 * at null.
 */
package com.melsatra.insta360.model.api.airresult.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiDataLikePost {
    public ApiPost share;
    public ApiAccount account;

    private ApiDataLikePost() {
    }

    public static ApiDataLikePost getApiDataLikePost(JSONObject likePostJobj) {
        if (likePostJobj != null) {
            ApiDataLikePost likePost = new ApiDataLikePost();
            // The two keys are optional and checked independently of each other.
            if (likePostJobj.containsKey("share")) {
                JSONObject postJobj = likePostJobj.getJSONObject("share");
                ApiPost apiPost = ApiPost.getApiPost(postJobj);
                likePost.share = apiPost;
            }
            if (likePostJobj.containsKey("account")) {
                JSONObject accountJobj = likePostJobj.getJSONObject("account");
                ApiAccount apiAccount = ApiAccount.getApiAccount(accountJobj);
                likePost.account = apiAccount;
            }
            return likePost;
        }
        return null;
    }

    @Override
    public String toString() {
        return "ApiDataLikePost{" +
                "share=" + share +
                ", account=" + account +
                '}';
    }
}
