/*
 * Represents a post comment, built from either a stored DBComment or an ApiComment. Both
 * constructors always wrap the author and wrap the target user only when the source has one. Only
 * the API form sets postId.
 */
package com.melsatra.insta360.community.model.struct;

import com.melsatra.insta360.model.api.airresult.struct.ApiComment;
import com.melsatra.insta360.community.model.dbstruct.DBComment;

import lombok.Data;

@Data
public class Comment {

    private int id;
    private String postId;
    private long createTime;
    private String content;
    private User user;
    private User toUser;

    public Comment(DBComment dbComment) {
        // The stored commentId becomes id, and createTime takes the stored update time rather than
        // a creation time.
        id = dbComment.realmGet$commentId();
        createTime = dbComment.realmGet$updateTime();
        content = dbComment.realmGet$detail();
        user = new User(dbComment.realmGet$user());
        // toUser stays null when the stored comment has no target user; callers can test it to
        // tell a reply to someone from a plain comment.
        if (dbComment.realmGet$toUser() != null) {
            toUser = new User(dbComment.realmGet$toUser());
        }
    }

    public Comment(ApiComment apiComment) {
        id = apiComment.id;
        postId = apiComment.post_id;
        createTime = apiComment.create_time;
        content = apiComment.content;
        user = new User(apiComment.account);
        if (apiComment.to_account != null) {
            toUser = new User(apiComment.to_account);
        }
    }

    /**
     * Leaves every field at its default: ids 0, strings and users null.
     */
    public Comment() {
    }
}
