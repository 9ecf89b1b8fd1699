/*
 * Parses a counter object (followers, posts, likes, likes received, follows) into long fields,
 * unlike the int counts in ApiAccount, so values past the int range are kept. Absent keys leave 0,
 * and null input returns null.
 */
package com.melsatra.insta360.model.api.airresult.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiCounts {

    public long follower;
    public long post;
    public long like;
    public long got_like;
    public long follows;

    private ApiCounts() {
    }

    public static ApiCounts getApiCounts(JSONObject jobjCounts) {
        if (jobjCounts != null) {
            ApiCounts apiCounts = new ApiCounts();

            if (jobjCounts.containsKey("follower")) {
                apiCounts.follower = jobjCounts.getLong("follower");
            }

            if (jobjCounts.containsKey("post")) {
                apiCounts.post = jobjCounts.getLong("post");
            }

            if (jobjCounts.containsKey("like")) {
                apiCounts.like = jobjCounts.getLong("like");
            }

            if (jobjCounts.containsKey("got_like")) {
                apiCounts.got_like = jobjCounts.getLong("got_like");
            }

            if (jobjCounts.containsKey("follows")) {
                apiCounts.follows = jobjCounts.getLong("follows");
            }

            return apiCounts;
        } else {
            return null;
        }
    }

    @Override
    public String toString() {
        return "ApiCounts{" +
                "follower=" + follower +
                ", post=" + post +
                ", like=" + like +
                ", got_like=" + got_like +
                ", follows=" + follows +
                '}';
    }
}
