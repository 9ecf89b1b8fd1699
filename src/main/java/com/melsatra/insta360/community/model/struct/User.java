/*
 * Holds one community user's profile as a Lombok data class, filled from one of three sources: a
 * stored DB record, an API account, or a home-info bean. Each constructor copies only the fields
 * its source carries, so any field it skips keeps its Java default of zero, false or null.
 */
package com.melsatra.insta360.community.model.struct;

import com.melsatra.insta360.community.model.dbstruct.DBUser;
import com.melsatra.insta360.community.ui.community.bean.UserHomeInfoBean;
import com.melsatra.insta360.model.api.airresult.struct.ApiAccount;

import lombok.Data;

@Data
public class User {
    private String username;
    private String avatarUrl;
    private int userId;
    private int followState;
    private boolean isOfficial;
    private String description;
    private int postCount;
    private int publicPostCount;
    private int followerCount;

    public User() {
    }

    /**
     * Copies identity, follow state, official flag and description from the stored record; all
     * three count fields stay at zero.
     */
    public User(DBUser dbUserFollowing) {
        this.userId = dbUserFollowing.realmGet$userId();
        this.avatarUrl = dbUserFollowing.realmGet$avatarUrl();
        this.username = dbUserFollowing.realmGet$userName();
        this.followState = dbUserFollowing.realmGet$followState();
        this.isOfficial = dbUserFollowing.realmGet$isOfficial();
        this.description = dbUserFollowing.realmGet$description();
    }

    public User(ApiAccount apiAccount) {
        this.userId = apiAccount.id;
        this.avatarUrl = apiAccount.avatar;
        this.username = apiAccount.nickname;
        this.followState = apiAccount.follow_state;
        this.followerCount = apiAccount.follower;
        // postCount and publicPostCount both take public_post, so the two counts are equal for
        // users built from an API account.
        this.postCount = apiAccount.public_post;
        this.isOfficial = apiAccount.is_official;
        this.description = apiAccount.description;
        this.publicPostCount = apiAccount.public_post;
    }

    /**
     * Leaves followState, followerCount and publicPostCount at zero, since this source supplies
     * none of them.
     */
    public User(UserHomeInfoBean selfUserHomeInfoBeanData) {
        this.username = selfUserHomeInfoBeanData.mNickName;
        this.userId = selfUserHomeInfoBeanData.mUserId;
        this.avatarUrl = selfUserHomeInfoBeanData.mAvatarUrl;
        this.isOfficial = selfUserHomeInfoBeanData.mIsOfficial;
        this.description = selfUserHomeInfoBeanData.mDescription;
        this.postCount = selfUserHomeInfoBeanData.postCount;


    }
}
