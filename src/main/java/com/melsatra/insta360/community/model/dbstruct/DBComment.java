/*
 * Realm record of a comment on a post, converted from a server ApiComment. The converting
 * constructor copies the ids, text and time. It turns the author account into a linked DBUser, and
 * the replied-to account too when there is one. The accessors read and write the public fields,
 * and all writes in the constructor go through them so a managed proxy can store them.
 */
package com.melsatra.insta360.community.model.dbstruct;

import com.melsatra.insta360.model.api.airresult.struct.ApiComment;

import io.realm.DBCommentRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;
import io.realm.internal.RealmObjectProxy;

public class DBComment extends RealmObject implements DBCommentRealmProxyInterface {

    /**
     * Primary key, so each stored comment needs its own commentId.
     */
    @PrimaryKey
    public int      commentId;
    @Required
    public String   postId;
    public DBUser   user;
    public DBUser   toUser;
    @Required
    public String   detail;
    public long     updateTime;

    /**
     * Leaves postId and detail null, so a caller must set both before the object is stored.
     */
    public DBComment() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * info.account must not be null, because a DBUser is always built from it.
     */
    public DBComment(ApiComment info) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // A null info throws NullPointerException here.
        realmSet$commentId(info.id);
        // A null post_id from the server breaks the @Required rule once the comment is stored.
        realmSet$postId(info.post_id);
        realmSet$user(new DBUser(info.account));
        // toUser is set only when the comment replies to another account. Otherwise it stays null.
        if (info.to_account != null) {
            realmSet$toUser(new DBUser(info.to_account));
        }
        // The server content field is stored as detail, and create_time is stored as updateTime.
        realmSet$detail(info.content);
        realmSet$updateTime(info.create_time);
    }

    /**
     * Plain field reads and writes that a Realm proxy can override.
     */
    @Override
    public int realmGet$commentId() {
        return commentId;
    }

    @Override
    public String realmGet$detail() {
        return detail;
    }

    @Override
    public String realmGet$postId() {
        return postId;
    }

    @Override
    public DBUser realmGet$toUser() {
        return toUser;
    }

    @Override
    public long realmGet$updateTime() {
        return updateTime;
    }

    @Override
    public DBUser realmGet$user() {
        return user;
    }

    @Override
    public void realmSet$commentId(int commentId) {
        this.commentId = commentId;
    }

    @Override
    public void realmSet$detail(String detail) {
        this.detail = detail;
    }

    @Override
    public void realmSet$postId(String postId) {
        this.postId = postId;
    }

    @Override
    public void realmSet$toUser(DBUser toUser) {
        this.toUser = toUser;
    }

    @Override
    public void realmSet$updateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public void realmSet$user(DBUser user) {
        this.user = user;
    }
}
