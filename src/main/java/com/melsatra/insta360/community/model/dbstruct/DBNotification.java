/*
 * Converts a server notification (ApiAction) into a Realm row keyed by its numeric id; the
 * ApiAction constructor always copies action, target and creation time. The action string picks
 * how the polymorphic info.data is cast and which of acting user, post id, post cover and comment
 * id and content are filled. Follows store only the user, likes add the post, and comments add the
 * post and the comment. Fields are accessed through realmGet$/realmSet$ pairs for
 * DBNotificationRealmProxyInterface.
 */
package com.melsatra.insta360.community.model.dbstruct;

import com.melsatra.insta360.model.api.airresult.struct.ApiAction;
import com.melsatra.insta360.model.api.airresult.struct.ApiDataCommentPost;
import com.melsatra.insta360.model.api.airresult.struct.ApiDataFollowUser;
import com.melsatra.insta360.model.api.airresult.struct.ApiDataLikePost;

import io.realm.DBNotificationRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class DBNotification extends RealmObject implements DBNotificationRealmProxyInterface {

    @PrimaryKey
    public int    id;
    public String action;
    public String target;
    public String postId;
    public String cover;
    public int    commentId;
    public String commentContent;
    /**
     * The account that performed the action, copied into a nested DBUser; stays null for
     * unrecognised actions.
     */
    public DBUser dbUser;
    public long   createTime;

    public DBNotification() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * info.action must be non-null, since switching on a null String throws NullPointerException,
     * and info.data must be the class expected for that action or the cast throws
     * ClassCastException.
     */
    public DBNotification(ApiAction info) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$id(info.id);
        realmSet$action(info.action);
        realmSet$target(info.target);
        realmSet$createTime(info.create_time);
        switch (realmGet$action()) {
            case "follow_user":
                ApiDataFollowUser dataFollowUser = (ApiDataFollowUser) info.data;
                realmSet$dbUser(new DBUser(dataFollowUser.account));
                break;

            // Both comment kinds share one payload class, so a reply is stored the same way as a
            // comment on a post, with the post's id and cover.
            case "comment_post":
            case "comment_response":
                ApiDataCommentPost dataCommentPost = (ApiDataCommentPost) info.data;
                realmSet$dbUser(new DBUser(dataCommentPost.account));
                // The payload's share and comment objects must be non-null, or these reads throw
                // NullPointerException.
                realmSet$postId(dataCommentPost.share.id);
                realmSet$cover(dataCommentPost.share.cover);
                realmSet$commentId(dataCommentPost.comment.id);
                realmSet$commentContent(dataCommentPost.comment.content);
                break;

            // Example: a like_post notification fills dbUser, postId and cover; commentId stays 0
            // and commentContent stays null.
            case "like_post":
                ApiDataLikePost dataLikePost = (ApiDataLikePost) info.data;
                realmSet$dbUser(new DBUser(dataLikePost.account));
                realmSet$postId(dataLikePost.share.id);
                realmSet$cover(dataLikePost.share.cover);
                break;

            // Unrecognised actions keep only id, action, target and createTime.
            default:
                break;
        }
    }

    @Override
    public String realmGet$action() {
        return action;
    }

    @Override
    public String realmGet$commentContent() {
        return commentContent;
    }

    @Override
    public int realmGet$commentId() {
        return commentId;
    }

    @Override
    public String realmGet$cover() {
        return cover;
    }

    @Override
    public long realmGet$createTime() {
        return createTime;
    }

    @Override
    public DBUser realmGet$dbUser() {
        return dbUser;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$postId() {
        return postId;
    }

    @Override
    public String realmGet$target() {
        return target;
    }

    @Override
    public void realmSet$action(String action) {
        this.action = action;
    }

    @Override
    public void realmSet$commentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    @Override
    public void realmSet$commentId(int commentId) {
        this.commentId = commentId;
    }

    @Override
    public void realmSet$cover(String cover) {
        this.cover = cover;
    }

    @Override
    public void realmSet$createTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public void realmSet$dbUser(DBUser dbUser) {
        this.dbUser = dbUser;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$postId(String postId) {
        this.postId = postId;
    }

    @Override
    public void realmSet$target(String target) {
        this.target = target;
    }
}
