/*
 * Event carrying recommended users built from either Realm DBUser rows or ApiAccount objects; each
 * setter converts its input into a fresh list of User, so readers see one type whatever the
 * source.
 */
package com.melsatra.insta360.community.event;

import com.melsatra.insta360.model.api.airresult.struct.ApiAccount;
import com.melsatra.insta360.community.model.dbstruct.DBUser;
import com.melsatra.insta360.community.model.struct.User;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

/**
 * 请求推荐的用户
 */

public class AirCommunityGetFeedRecommendUsersEvent extends AirCommunityEvent {

    private List<User> mUsers;

    public AirCommunityGetFeedRecommendUsersEvent(int msgId) {
        super(msgId);
    }

    /**
     * Replaces any earlier list; each DBUser becomes a User in iteration order.
     */
    public void setRecommendUsers(RealmList<DBUser> dbUsers) {
        mUsers = new ArrayList<>();
        for (DBUser dbUser : dbUsers) {
            User user = new User(dbUser);
            mUsers.add(user);
        }
    }

    public void setRecommendUsers(List<ApiAccount> apiAccounts) {
        mUsers = new ArrayList<>();
        for (ApiAccount apiAccount : apiAccounts) {
            User user = new User(apiAccount);
            mUsers.add(user);
        }
    }

    /**
     * Null if neither setter has run.
     */
    public List<User> getRecommendUsers() {
        return mUsers;
    }
}
