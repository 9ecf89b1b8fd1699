/*
 * Declares the accessor pairs through which Realm reads and writes the stored fields of the
 * DBAccount model. Each realmGet$ method returns one field, and the realmSet$ method with the same
 * name takes the same type and replaces that field.
 */
package io.realm;

import com.melsatra.insta360.community.model.dbstruct.DBFeed;
import com.melsatra.insta360.community.model.dbstruct.DBString;
import com.melsatra.insta360.community.model.dbstruct.DBUser;

public interface DBAccountRealmProxyInterface {
    /**
     * notificationsIds, postIds, postIdsForVisit, followIds and likedIds are lists of DBString
     * objects rather than plain strings. Each element wraps a single value string.
     */
    public RealmList<DBString> realmGet$notificationsIds();
    public void realmSet$notificationsIds(RealmList<DBString> value);
    public RealmList<DBFeed> realmGet$feeds();
    public void realmSet$feeds(RealmList<DBFeed> value);
    public RealmList<DBString> realmGet$postIds();
    public void realmSet$postIds(RealmList<DBString> value);
    public RealmList<DBString> realmGet$postIdsForVisit();
    public void realmSet$postIdsForVisit(RealmList<DBString> value);
    /**
     * userId is a primitive int and postCount is a primitive long, so neither can be null.
     * loginStatus is a primitive boolean, and token is the only plain String field.
     */
    public int realmGet$userId();
    public void realmSet$userId(int value);
    public long realmGet$postCount();
    public void realmSet$postCount(long value);
    public boolean realmGet$loginStatus();
    public void realmSet$loginStatus(boolean value);
    public String realmGet$token();
    public void realmSet$token(String value);
    public RealmList<DBString> realmGet$followIds();
    public void realmSet$followIds(RealmList<DBString> value);
    public RealmList<DBString> realmGet$likedIds();
    public void realmSet$likedIds(RealmList<DBString> value);
    public RealmList<DBUser> realmGet$recommendUserList();
    public void realmSet$recommendUserList(RealmList<DBUser> value);
}
