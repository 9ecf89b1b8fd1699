/*
 * Stores an account as a Realm row keyed by userId, holding login state, token, a list of feeds, a
 * list of recommended users and id-only lists for follows, likes, own posts, visited posts and
 * notifications. Each field has a realmGet$/realmSet$ pair implementing
 * DBAccountRealmProxyInterface, and the constructors and toString go through these pairs rather
 * than the fields. The two-argument constructor yields a logged-in account whose lists all start
 * empty, while the no-argument one leaves every field at its Java default for Realm to fill.
 */
package com.melsatra.insta360.community.model.dbstruct;

import io.realm.DBAccountRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class DBAccount extends RealmObject implements DBAccountRealmProxyInterface {

    /**
     * Primary key, so the store holds at most one account row per userId.
     */
    @PrimaryKey
    public int           userId;
    public boolean       loginStatus;        // 登录状态
    public String        token;           // tokenId

    public RealmList<DBFeed>   feeds;                 // 动态推送
    public RealmList<DBString> followIds;             // 关注列表(只存id)
    public RealmList<DBString> likedIds;              // 已点赞列表(只存id)
    public RealmList<DBString> postIds;              // 自己的post列表(只存id)
    public RealmList<DBString> postIdsForVisit;       // 其他查看的post列表(只存id)
    public RealmList<DBString> notificationsIds;      // notifications列表(只存id)
    public RealmList<DBUser> recommendUserList; // 推荐用户列表
    /**
     * Neither constructor sets this, so it starts at 0 until realmSet$postCount is called.
     */
    public long          postCount;          // post总数

    /**
     * Builds a freshly logged-in account: loginStatus is forced to true and every list gets a new
     * empty RealmList, so callers can add to them without null checks; postCount stays 0.
     */
    public DBAccount(int userId, String token) {
        // When this instance is a Realm proxy, its object context is injected first, so the setter
        // calls that follow act on a ready object.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$userId(userId);
        realmSet$loginStatus(true);
        realmSet$token(token);

        // Lists are created empty here; the no-argument constructor does not do this, so accounts
        // built that way have null lists until they are set.
        realmSet$feeds(new RealmList<>());
        realmSet$followIds(new RealmList<>());
        realmSet$likedIds(new RealmList<>());
        realmSet$postIds(new RealmList<>());
        realmSet$postIdsForVisit(new RealmList<>());
        realmSet$notificationsIds(new RealmList<>());
        realmSet$recommendUserList(new RealmList<>());
    }

    // For realm default constructor
    public DBAccount() {
        // Leaves every field at its default (null lists and token, false loginStatus, 0 userId and
        // postCount) for Realm to populate from a stored row.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public String toString() {
        // Summary of id, login flag and token only; the lists and postCount are not included.
        return "userId:" + realmGet$userId() + ",loginStatus:" + realmGet$loginStatus() + ",token:" + realmGet$token();
    }

    /**
     * The accessors in this class return and replace the backing fields directly; a setter keeps
     * the caller's list reference itself, so later changes to that list show through this account.
     */
    @Override
    public RealmList realmGet$feeds() {
        return feeds;
    }

    @Override
    public RealmList realmGet$followIds() {
        return followIds;
    }

    @Override
    public RealmList realmGet$likedIds() {
        return likedIds;
    }

    @Override
    public boolean realmGet$loginStatus() {
        return loginStatus;
    }

    @Override
    public RealmList realmGet$notificationsIds() {
        return notificationsIds;
    }

    @Override
    public long realmGet$postCount() {
        return postCount;
    }

    @Override
    public RealmList realmGet$postIds() {
        return postIds;
    }

    @Override
    public RealmList realmGet$postIdsForVisit() {
        return postIdsForVisit;
    }

    @Override
    public RealmList realmGet$recommendUserList() {
        return recommendUserList;
    }

    @Override
    public String realmGet$token() {
        return token;
    }

    @Override
    public int realmGet$userId() {
        return userId;
    }

    @Override
    public void realmSet$feeds(RealmList feeds) {
        this.feeds = feeds;
    }

    @Override
    public void realmSet$followIds(RealmList followIds) {
        this.followIds = followIds;
    }

    @Override
    public void realmSet$likedIds(RealmList likedIds) {
        this.likedIds = likedIds;
    }

    @Override
    public void realmSet$loginStatus(boolean loginStatus) {
        this.loginStatus = loginStatus;
    }

    @Override
    public void realmSet$notificationsIds(RealmList notificationsIds) {
        this.notificationsIds = notificationsIds;
    }

    @Override
    public void realmSet$postCount(long postCount) {
        this.postCount = postCount;
    }

    @Override
    public void realmSet$postIds(RealmList postIds) {
        this.postIds = postIds;
    }

    @Override
    public void realmSet$postIdsForVisit(RealmList postIdsForVisit) {
        this.postIdsForVisit = postIdsForVisit;
    }

    @Override
    public void realmSet$recommendUserList(RealmList recommendUserList) {
        this.recommendUserList = recommendUserList;
    }

    @Override
    public void realmSet$token(String token) {
        this.token = token;
    }

    @Override
    public void realmSet$userId(int userId) {
        this.userId = userId;
    }
}
