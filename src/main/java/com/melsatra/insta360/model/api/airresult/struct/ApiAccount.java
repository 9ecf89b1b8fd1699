/*
 * Builds a serializable account record from a user JSON object through the static factory
 * getApiAccount. The constructor is private, so the factory is the only way to create one. Each
 * field is set only when its key is present, so absent keys leave 0, false or null. Follower and
 * post counts come from a nested "counts" object. A null input gives null rather than an empty
 * account.
 */
package com.melsatra.insta360.model.api.airresult.struct;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class ApiAccount implements Serializable {

    public boolean is_official;
    public long create_time;
    /**
     * -1 when the JSON has the key with a null value, 0 when the key is absent.
     */
    public int gender;
    public String nickname;
    public String description;
    public int id;
    public String avatar;
    public String source;
    public String username;
    public String password_tag;
    public boolean followed;
    public String email;
    public int follower;
    public int post;
    public int public_post;
    public int follow_state;

    private ApiAccount() {
    }

    public static ApiAccount getApiAccount(JSONObject jobjAccount) {
        if (jobjAccount != null) {
            ApiAccount apiAccount = new ApiAccount();

            if (jobjAccount.containsKey("is_official")) {
                apiAccount.is_official = jobjAccount.getBoolean("is_official");
            }

            if (jobjAccount.containsKey("create_time")) {
                apiAccount.create_time = jobjAccount.getLong("create_time");
            }

            // containsKey is true for a key mapped to null, so this check separates an explicit
            // null from a missing key. Example: {"gender":null} gives -1, while {} leaves 0.
            if (jobjAccount.containsKey("gender")) {
                if (jobjAccount.getInteger("gender") == null) {
                    apiAccount.gender = -1;
                } else {
                    apiAccount.gender = jobjAccount.getInteger("gender");
                }
            }

            if (jobjAccount.containsKey("nickname")) {
                apiAccount.nickname = jobjAccount.getString("nickname");
            }

            if (jobjAccount.containsKey("description")) {
                apiAccount.description = jobjAccount.getString("description");
            }

            if (jobjAccount.containsKey("id")) {
                apiAccount.id = jobjAccount.getInteger("id");
            }

            if (jobjAccount.containsKey("avatar")) {
                apiAccount.avatar = jobjAccount.getString("avatar");
            }

            if (jobjAccount.containsKey("source")) {
                apiAccount.source = jobjAccount.getString("source");
            }

            if (jobjAccount.containsKey("username")) {
                apiAccount.username = jobjAccount.getString("username");
            }

            if (jobjAccount.containsKey("password_tag")) {
                apiAccount.password_tag = jobjAccount.getString("password_tag");
            }

            if (jobjAccount.containsKey("followed")) {
                apiAccount.followed = jobjAccount.getBoolean("followed");
            }

            if (jobjAccount.containsKey("email")) {
                apiAccount.email = jobjAccount.getString("email");
            }

            if (jobjAccount.containsKey("follow_state")) {
                apiAccount.follow_state = jobjAccount.getInteger("follow_state");
            }

            // Counts are nested one level down. Example: {"counts":{"follower":3,"post":5}} sets
            // follower to 3 and post to 5, and leaves public_post at 0.
            if (jobjAccount.containsKey("counts")) {
                JSONObject jobjCount = jobjAccount.getJSONObject("counts");
                if (jobjCount.containsKey("follower")) {
                    apiAccount.follower = jobjCount.getInteger("follower");
                }
                if (jobjCount.containsKey("post")) {
                    apiAccount.post = jobjCount.getInteger("post");
                }
                if (jobjCount.containsKey("public_post")) {
                    apiAccount.public_post = jobjCount.getInteger("public_post");
                }
            }

            return apiAccount;
        } else {
            return null;
        }
    }

    /**
     * Leaves out is_official, follow_state and the counts, so they do not appear in this text.
     */
    @Override
    public String toString() {
        return "ApiAccount{" +
                "create_time=" + create_time +
                ", gender=" + gender +
                ", nickname='" + nickname + '\'' +
                ", description='" + description + '\'' +
                ", id=" + id +
                ", avatar='" + avatar + '\'' +
                ", source='" + source + '\'' +
                ", username='" + username + '\'' +
                ", password_tag='" + password_tag + '\'' +
                ", followed=" + followed +
                ", email='" + email + '\'' +
                '}';
    }
}
