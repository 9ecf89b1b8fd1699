/*
 * Parses a JSON object holding a post under "share", an account under "account" and a comment
 * under "comment" into one value, handing each sub-object to the parser of its own type. The
 * private constructor means instances come only from getApiDataCommentPost. It returns null for
 * null input and leaves at null any field whose key is absent.
 */
package com.melsatra.insta360.model.api.airresult.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiDataCommentPost {
    public ApiPost share;
    public ApiAccount account;
    public ApiComment comment;

    private ApiDataCommentPost() {
    }

    /**
     * Each key is checked with containsKey before it is read, so a key missing from the input
     * leaves only that field unset.
     */
    public static ApiDataCommentPost getApiDataCommentPost(JSONObject pubPostJobj) {
        if (pubPostJobj != null) {
            ApiDataCommentPost publishPost = new ApiDataCommentPost();

            if (pubPostJobj.containsKey("share")) {
                JSONObject postJobj = pubPostJobj.getJSONObject("share");
                ApiPost apiPost = ApiPost.getApiPost(postJobj);
                publishPost.share = apiPost;
            }

            if (pubPostJobj.containsKey("account")) {
                JSONObject accountJobj = pubPostJobj.getJSONObject("account");
                ApiAccount apiAccount = ApiAccount.getApiAccount(accountJobj);
                publishPost.account = apiAccount;
            }

            if (pubPostJobj.containsKey("comment")) {
                JSONObject commentJobj = pubPostJobj.getJSONObject("comment");
                ApiComment apiComment = ApiComment.getApiComment(commentJobj);
                publishPost.comment = apiComment;
            }

            return publishPost;
        }
        return null;
    }

    @Override
    public String toString() {
        return "ApiDataCommentPost{" +
                "share=" + share +
                ", account=" + account +
                '}';
    }
}
