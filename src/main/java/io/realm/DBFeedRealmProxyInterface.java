/*
 * Declares Realm accessor pairs for the DBFeed model. It holds a String feedId and type, a long
 * createdTime, and links to one DBPost and one DBUser.
 */
package io.realm;

import com.melsatra.insta360.community.model.dbstruct.DBPost;
import com.melsatra.insta360.community.model.dbstruct.DBUser;

public interface DBFeedRealmProxyInterface {
    public String realmGet$feedId();
    public void realmSet$feedId(String value);
    public String realmGet$type();
    public void realmSet$type(String value);
    public long realmGet$createdTime();
    public void realmSet$createdTime(long value);
    public DBPost realmGet$targetPost();
    public void realmSet$targetPost(DBPost value);
    public DBUser realmGet$targetUser();
    public void realmSet$targetUser(DBUser value);
    /**
     * subjects is a RealmList of DBUser objects and may hold many users, unlike the single
     * targetUser link.
     */
    public RealmList<DBUser> realmGet$subjects();
    public void realmSet$subjects(RealmList<DBUser> value);
}
