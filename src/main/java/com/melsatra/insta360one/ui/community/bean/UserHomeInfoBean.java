/*
 * Flattens a user profile into public fields, filled either from a cached DBUserInfo row or from a
 * network profile result. The two constructors do not fill the same fields: the cached path sets
 * no followerCount or postCount, and the network path copies the username into email and leaves
 * bind fields null when the result has no bind part. Fields are public and mutable, so callers
 * read and write them directly.
 */
package com.melsatra.insta360one.ui.community.bean;

import com.melsatra.insta360one.model.api.airresult.GetProfileResultData;
import com.melsatra.insta360one.ui.community.bean.dbstruct.DBUserInfo;

public class UserHomeInfoBean {

    public int mUserId;
    public boolean mIsOfficial;
    public String mUserName;
    public String mNickName;
    public String mDescription;
    public String mAvatarUrl;
    public int mSex;
    public String email;
    public long mLikedCount;
    public long mFollowingCount;
    public long mFollowerCount;
    public long mPostsCount;
    public long mLikingCount;
    public String mBindName;
    public String mPlatform;
    /**
     * followerCount and postCount are separate from mFollowerCount and mPostsCount: the network
     * constructor fills them from the account rather than the counts part, and the cached
     * constructor leaves them 0.
     */
    public int followState;
    public int followerCount;
    public int postCount;

    public UserHomeInfoBean(DBUserInfo dbUserInfo) {
        mUserId = dbUserInfo.realmGet$userId();
        mIsOfficial = dbUserInfo.realmGet$isOfficial();
        mUserName = dbUserInfo.realmGet$userName();
        mNickName = dbUserInfo.realmGet$nickName();
        mDescription = dbUserInfo.realmGet$description();
        mAvatarUrl = dbUserInfo.realmGet$avatarUrl();
        mSex = dbUserInfo.realmGet$sex();
        email = dbUserInfo.realmGet$email();
        mLikedCount = dbUserInfo.realmGet$likes();
        mFollowingCount = dbUserInfo.realmGet$follow();
        mFollowerCount = dbUserInfo.realmGet$follower();
        mPostsCount = dbUserInfo.realmGet$postCount();
        mLikingCount = dbUserInfo.realmGet$favoritePost();
        mBindName = dbUserInfo.realmGet$bindName();
        mPlatform = dbUserInfo.realmGet$platform();
        followState = dbUserInfo.realmGet$follow_state();
    }

    public UserHomeInfoBean(GetProfileResultData getProfileResultData) {
        mUserId = getProfileResultData.account.id;
        mIsOfficial = getProfileResultData.account.is_official;
        mUserName = getProfileResultData.account.username;
        mNickName = getProfileResultData.account.nickname;
        mDescription = getProfileResultData.account.description;
        mAvatarUrl = getProfileResultData.account.avatar;
        mSex = getProfileResultData.account.gender;
        mLikedCount = getProfileResultData.counts.got_like;
        mLikingCount = getProfileResultData.counts.like;
        mFollowingCount = getProfileResultData.counts.follows;
        mFollowerCount = getProfileResultData.counts.follower;
        mPostsCount = getProfileResultData.counts.post;
        // email receives the username, not a separate email value.
        email = getProfileResultData.account.username;
        followState = getProfileResultData.account.follow_state;
        followerCount = getProfileResultData.account.follower;
        postCount = getProfileResultData.account.public_post;

        // Bind name and platform are set only when the result has a bind part; otherwise they stay
        // null.
        if (null != getProfileResultData.bind) {
            mBindName = getProfileResultData.bind.bind_name;
            mPlatform = getProfileResultData.bind.platform;
        }
    }
}
