/*
 * Parses a comment together with its author and optional reply target. Both accounts are built
 * through ApiAccount.getApiAccount. Fields missing from the JSON keep their defaults, and null
 * input returns null.
 */
package com.melsatra.insta360.model.api.airresult.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiComment {

    public long create_time;
    public int id;
    public String content;
    public ApiAccount account;
    /**
     * Null when there is no to_account key or its value is null, because getApiAccount returns
     * null for null input.
     */
    public ApiAccount to_account;
    /**
     * Read as a string, while the comment's own id is an int.
     */
    public String post_id;

    private ApiComment() {
    }

    public static ApiComment getApiComment(JSONObject jobjComment) {
        if (jobjComment != null) {
            ApiComment apiComment = new ApiComment();

            if (jobjComment.containsKey("post_id")) {
                apiComment.post_id = jobjComment.getString("post_id");
            }

            if (jobjComment.containsKey("create_time")) {
                apiComment.create_time = jobjComment.getLong("create_time");
            }

            if (jobjComment.containsKey("id")) {
                apiComment.id = jobjComment.getInteger("id");
            }

            if (jobjComment.containsKey("content")) {
                apiComment.content = jobjComment.getString("content");
            }

            if (jobjComment.containsKey("account")) {
                JSONObject jobjAccount = jobjComment.getJSONObject("account");
                apiComment.account = ApiAccount.getApiAccount(jobjAccount);
            }

            if (jobjComment.containsKey("to_account")) {
                JSONObject jobjToAccount = jobjComment.getJSONObject("to_account");
                apiComment.to_account = ApiAccount.getApiAccount(jobjToAccount);
            }

            return apiComment;
        } else {
            return null;
        }
    }

    @Override
    public String toString() {
        return "ApiComment{" +
                "create_time=" + create_time +
                ", id=" + id +
                ", content='" + content + '\'' +
                ", account=" + account +
                ", to_account=" + to_account +
                ", post_id='" + post_id + '\'' +
                '}';
    }
}
