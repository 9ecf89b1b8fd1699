/*
 * View object for a feed entry, built either from the live ApiFeed or from its cached DBFeed.
 * Users become User objects and the target becomes a Post or a User. target is typed Object, so
 * callers must check which of the two it holds.
 */
package com.melsatra.insta360.community.model.struct;

import com.melsatra.insta360.community.model.dbstruct.DBFeed;
import com.melsatra.insta360.community.model.dbstruct.DBUser;
import com.melsatra.insta360.model.api.airresult.struct.ApiAccount;
import com.melsatra.insta360.model.api.airresult.struct.ApiFeed;
import com.melsatra.insta360.model.api.airresult.struct.ApiPost;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * One entry of the follow feed: who (subjects) did what (action) to which post or user (target).
 */
@Data
public class Feed {

    private String action;
    /**
     * Starts empty, so it is never null, even when the source has no subjects.
     */
    private List<User> subjects = new ArrayList<>();
    private Object target;
    private long createTime;

    public Feed(ApiFeed apiFeed) {
        action = apiFeed.action;
        createTime = apiFeed.feed_time;
        if (apiFeed.subject != null) {
            for (ApiAccount account : apiFeed.subject) {
                subjects.add(new User(account));
            }
        }
        // Any other target type, or a null target, leaves target null.
        if (apiFeed.target instanceof ApiPost) {
            target = new Post((ApiPost) apiFeed.target);
        } else if (apiFeed.target instanceof ApiAccount) {
            target = new User((ApiAccount) apiFeed.target);
        }
    }

    public Feed(DBFeed dbFeed) {
        action = dbFeed.realmGet$type();
        createTime = dbFeed.realmGet$createdTime();
        if (dbFeed.realmGet$subjects() != null) {
            // The list is iterated as Object and cast, so every element must be a DBUser.
            for (Object dbUser : dbFeed.realmGet$subjects()) {
                subjects.add(new User((DBUser) dbUser));
            }
        }
        // If both a target post and a target user are stored, the post wins.
        if (dbFeed.realmGet$targetPost() != null) {
            target = new Post(dbFeed.realmGet$targetPost());
        } else if (dbFeed.realmGet$targetUser() != null) {
            target = new User(dbFeed.realmGet$targetUser());
        }
    }
}
