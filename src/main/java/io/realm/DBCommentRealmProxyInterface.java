/*
 * Declares Realm accessor pairs for the DBComment model. It holds an int commentId, a long
 * updateTime, detail and postId strings, and two DBUser links.
 */
package io.realm;

import com.melsatra.insta360.community.model.dbstruct.DBUser;

public interface DBCommentRealmProxyInterface {
    public int realmGet$commentId();
    public void realmSet$commentId(int value);
    public long realmGet$updateTime();
    public void realmSet$updateTime(long value);
    /**
     * user and toUser are independent DBUser links, so setting one leaves the other as it was.
     * Either link may be null.
     */
    public DBUser realmGet$user();
    public void realmSet$user(DBUser value);
    public String realmGet$detail();
    public void realmSet$detail(String value);
    public String realmGet$postId();
    public void realmSet$postId(String value);
    public DBUser realmGet$toUser();
    public void realmSet$toUser(DBUser value);
}
