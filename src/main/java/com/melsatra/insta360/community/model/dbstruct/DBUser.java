/*
 * Realm row for the user summary attached to posts, comments, feeds and notifications. It is
 * filled from an ApiAccount and read back into the User view object. Because userId is the primary
 * key, the same account referenced from several objects maps to one row.
 */
package com.melsatra.insta360.community.model.dbstruct;

import com.melsatra.insta360.model.api.airresult.struct.ApiAccount;

import io.realm.DBUserRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

/**
 * Cached user as linked from posts, comments, feeds and notifications, keyed by userId.
 */
public class DBUser extends RealmObject implements DBUserRealmProxyInterface {

    /**
     * The only display name this row keeps; DBUserInfo stores username and nickname apart.
     */
    public String userName;
    /**
     * Unique per user, taken from the account id.
     */
    @PrimaryKey
    public int userId;
    public boolean isOfficial;
    public String description;
    public String avatarUrl;
    public int followState;

    public DBUser() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * The nickname is stored as userName.
     */
    public DBUser(ApiAccount info) {
        // Context is attached first so that the setters below reach the stored row when this is a
        // proxy.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // info must be non-null; a null info throws here before any field is written.
        realmSet$userId(info.id);
        realmSet$userName(info.nickname);
        realmSet$isOfficial(info.is_official);
        realmSet$description(info.description);
        realmSet$avatarUrl(info.avatar);
        realmSet$followState(info.follow_state);
    }

    @Override
    public String realmGet$userName() {
        return userName;
    }

    @Override
    public int realmGet$userId() {
        return userId;
    }

    @Override
    public boolean realmGet$isOfficial() {
        return isOfficial;
    }

    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public String realmGet$avatarUrl() {
        return avatarUrl;
    }

    @Override
    public int realmGet$followState() {
        return followState;
    }

    @Override
    public void realmSet$userName(String userName) {
        this.userName = userName;
    }

    @Override
    public void realmSet$userId(int userId) {
        this.userId = userId;
    }

    @Override
    public void realmSet$isOfficial(boolean isOfficial) {
        this.isOfficial = isOfficial;
    }

    @Override
    public void realmSet$description(String description) {
        this.description = description;
    }

    @Override
    public void realmSet$avatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    @Override
    public void realmSet$followState(int followState) {
        this.followState = followState;
    }
}
