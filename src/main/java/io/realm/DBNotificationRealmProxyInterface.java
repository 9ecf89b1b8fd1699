/*
 * Declares Realm accessor pairs for the DBNotification model. It holds ids, a time, several
 * strings, and one DBUser link.
 */
package io.realm;

import com.melsatra.insta360.community.model.dbstruct.DBUser;

public interface DBNotificationRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$action();
    public void realmSet$action(String value);
    public String realmGet$cover();
    public void realmSet$cover(String value);
    public String realmGet$postId();
    public void realmSet$postId(String value);
    public long realmGet$createTime();
    public void realmSet$createTime(long value);
    public DBUser realmGet$dbUser();
    public void realmSet$dbUser(DBUser value);
    public String realmGet$target();
    public void realmSet$target(String value);
    /**
     * commentId is a primitive int, so it cannot be null. Every notification carries some int
     * here, which is 0 by Java default when it is never set.
     */
    public int realmGet$commentId();
    public void realmSet$commentId(int value);
    public String realmGet$commentContent();
    public void realmSet$commentContent(String value);
}
