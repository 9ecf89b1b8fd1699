/*
 * Wraps the single comment from a create-comment API result in a Comment, which callers can read
 * and later replace through setComment.
 */
package com.melsatra.insta360.community.ui.community.bean;

import com.melsatra.insta360.community.model.struct.Comment;
import com.melsatra.insta360.model.api.airresult.CreateCommentResultData;

public class CommentBean {

    private Comment mComment;

    public CommentBean(CreateCommentResultData data) {
        mComment = new Comment(data.comment);
    }

    public Comment getComment() {
        return mComment;
    }

    public void setComment(Comment comment) {
        this.mComment = comment;
    }
}
