/*
 * Holds a user's profile fields for display, filled from either a stored DBUserInfo or a profile
 * API result. Both constructors copy values field by field, but they fill different sets of
 * fields, and the two sources name their counts differently.
 */
package com.melsatra.insta360.community.ui.community.bean;

import com.melsatra.insta360.community.model.dbstruct.DBUserInfo;
import com.melsatra.insta360.model.api.airresult.GetProfileResultData;

public class UserHomeInfoBean {

    public int mUserId;
    public boolean mIsOfficial;
    public String mUserName;
    public String mNickName;
    public String mDescription;
    public String mAvatarUrl;
    public long mLikedCount;
    public long mFollowingCount;
    public long mFollowerCount;
    public long mPostsCount;
    public long mLikingCount;
    public int mSex;
    public int followState;
    /**
     * Filled only from the API account's follower and public_post values; a bean built from the
     * database leaves these two at 0.
     */
    public int followerCount;
    public int postCount;
    public String mBindName;
    public String mPlatform;
    public String email;

    public UserHomeInfoBean(DBUserInfo info) {
        mUserId = info.realmGet$userId();
        mIsOfficial = info.realmGet$isOfficial();
        mUserName = info.realmGet$userName();
        mNickName = info.realmGet$nickName();
        mDescription = info.realmGet$description();
        mAvatarUrl = info.realmGet$avatarUrl();
        mSex = info.realmGet$sex();
        email = info.realmGet$email();
        mLikedCount = info.realmGet$likes();
        mFollowingCount = info.realmGet$follow();
        mFollowerCount = info.realmGet$follower();
        mPostsCount = info.realmGet$postCount();
        mLikingCount = info.realmGet$favoritePost();
        mBindName = info.realmGet$bindName();
        mPlatform = info.realmGet$platform();
        followState = info.realmGet$follow_state();
    }

    public UserHomeInfoBean(GetProfileResultData data) {
        mUserId = data.account.id;
        mIsOfficial = data.account.is_official;
        mUserName = data.account.username;
        mNickName = data.account.nickname;
        mDescription = data.account.description;
        mAvatarUrl = data.account.avatar;
        mSex = data.account.gender;
        // Counts come from data.counts: got_like goes to mLikedCount and like to mLikingCount,
        // matching likes and favoritePost on the stored side.
        mLikedCount = data.counts.got_like;
        mLikingCount = data.counts.like;
        mFollowingCount = data.counts.follows;
        mFollowerCount = data.counts.follower;
        mPostsCount = data.counts.post;
		email = data.account.username;
        followState = data.account.follow_state;
        followerCount = data.account.follower;
        postCount = data.account.public_post;
        // Bind name and platform are copied only when the result has a bind part; otherwise both
        // stay null.
        if(data.bind != null) {
            mBindName = data.bind.bind_name;
            mPlatform = data.bind.platform;
        }
    }
}
