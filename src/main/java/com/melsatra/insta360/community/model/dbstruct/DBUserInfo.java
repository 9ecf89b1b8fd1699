/*
 * Realm row holding one user's full profile. setApiAccount writes the account fields, and
 * setGetProfileResultData writes those plus the counts and the binding by calling setApiAccount
 * first. Because userId is the primary key, a row can be created with just the id and filled
 * later, and each refresh overwrites the same row. Fields that an update does not touch keep their
 * old value, so an account-only update never clears the counts.
 */
package com.melsatra.insta360.community.model.dbstruct;

import com.melsatra.insta360.model.api.airresult.GetProfileResultData;
import com.melsatra.insta360.model.api.airresult.struct.ApiAccount;

import io.realm.DBUserInfoRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

/**
 * Cached profile of a user, keyed by userId: the account fields and the profile counts.
 */
public class DBUserInfo extends RealmObject implements DBUserInfoRealmProxyInterface {

    public int follow_state;
    /**
     * nickName and userName come from the account's nickname and username respectively, unlike
     * DBUser, which keeps only the nickname, under userName.
     */
    public String nickName;
    /**
     * Set by the id-only constructor and overwritten from account.id by setApiAccount, so the
     * account passed in must be the same user.
     */
    @PrimaryKey
    public int userId;
    public String avatarUrl;
    public String description;
    /**
     * platform and bindName are written only when a profile carries a binding; otherwise they keep
     * what an earlier profile stored, or null.
     */
    public String platform;
    /**
     * Holds the account's gender value under another name.
     */
    public int sex;
    public String bindName;
    public String email;
    public String userName;
    /**
     * Profile counts, written only by setGetProfileResultData; on a row filled only through
     * setApiAccount they stay 0.
     */
    public long postCount;
    public long follow;
    public long follower;
    public long likes;
    public long favoritePost;
    public boolean isOfficial;

    public DBUserInfo() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * For creating a row before the profile is known; every other field starts at its Java default
     * (null, 0 or false).
     */
    public DBUserInfo(int userId) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$userId(userId);
    }

    /**
     * Takes the account fields; the counts and the binding stay as they are.
     */
    public void setApiAccount(ApiAccount account) {
        // account must be non-null. Every account field is overwritten, with null when the account
        // has no value for it.
        realmSet$userId(account.id);
        realmSet$isOfficial(account.is_official);
        realmSet$userName(account.username);
        realmSet$nickName(account.nickname);
        realmSet$description(account.description);
        realmSet$avatarUrl(account.avatar);
        realmSet$sex(account.gender);
        realmSet$email(account.email);
        realmSet$follow_state(account.follow_state);
    }

    /**
     * Takes the account, the counts (got_like as likes, like as favoritePost) and, when the
     * profile has one, the binding.
     */
    public void setGetProfileResultData(GetProfileResultData data) {
        // Runs first and needs data.account non-null. data.counts is dereferenced below without a
        // check, so it is a precondition too.
        setApiAccount(data.account);
        realmSet$likes(data.counts.got_like);
        realmSet$favoritePost(data.counts.like);
        realmSet$follow(data.counts.follows);
        realmSet$follower(data.counts.follower);
        realmSet$postCount(data.counts.post);
        // Without this check a profile lacking a binding would throw; with it, the earlier binding
        // is kept.
        if (data.bind != null) {
            realmSet$bindName(data.bind.bind_name);
            realmSet$platform(data.bind.platform);
        }
    }

    /**
     * Plain field access here; a managed proxy overrides these to read and write the row.
     */
    @Override
    public int realmGet$follow_state() {
        return follow_state;
    }

    @Override
    public String realmGet$nickName() {
        return nickName;
    }

    @Override
    public int realmGet$userId() {
        return userId;
    }

    @Override
    public String realmGet$avatarUrl() {
        return avatarUrl;
    }

    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public String realmGet$platform() {
        return platform;
    }

    @Override
    public int realmGet$sex() {
        return sex;
    }

    @Override
    public String realmGet$bindName() {
        return bindName;
    }

    @Override
    public String realmGet$email() {
        return email;
    }

    @Override
    public String realmGet$userName() {
        return userName;
    }

    @Override
    public long realmGet$postCount() {
        return postCount;
    }

    @Override
    public long realmGet$follow() {
        return follow;
    }

    @Override
    public long realmGet$follower() {
        return follower;
    }

    @Override
    public long realmGet$likes() {
        return likes;
    }

    @Override
    public long realmGet$favoritePost() {
        return favoritePost;
    }

    @Override
    public boolean realmGet$isOfficial() {
        return isOfficial;
    }

    @Override
    public void realmSet$follow_state(int follow_state) {
        this.follow_state = follow_state;
    }

    @Override
    public void realmSet$nickName(String nickName) {
        this.nickName = nickName;
    }

    @Override
    public void realmSet$userId(int userId) {
        this.userId = userId;
    }

    @Override
    public void realmSet$avatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    @Override
    public void realmSet$description(String description) {
        this.description = description;
    }

    @Override
    public void realmSet$platform(String platform) {
        this.platform = platform;
    }

    @Override
    public void realmSet$sex(int sex) {
        this.sex = sex;
    }

    @Override
    public void realmSet$bindName(String bindName) {
        this.bindName = bindName;
    }

    @Override
    public void realmSet$email(String email) {
        this.email = email;
    }

    @Override
    public void realmSet$userName(String userName) {
        this.userName = userName;
    }

    @Override
    public void realmSet$postCount(long postCount) {
        this.postCount = postCount;
    }

    @Override
    public void realmSet$follow(long follow) {
        this.follow = follow;
    }

    @Override
    public void realmSet$follower(long follower) {
        this.follower = follower;
    }

    @Override
    public void realmSet$likes(long likes) {
        this.likes = likes;
    }

    @Override
    public void realmSet$favoritePost(long favoritePost) {
        this.favoritePost = favoritePost;
    }

    @Override
    public void realmSet$isOfficial(boolean isOfficial) {
        this.isOfficial = isOfficial;
    }
}
