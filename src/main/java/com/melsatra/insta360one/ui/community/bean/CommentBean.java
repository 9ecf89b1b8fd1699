/*
 * Wraps a single Comment built from the comment field of a create-comment result; setComment lets
 * a caller swap in another Comment after construction.
 */
package com.melsatra.insta360one.ui.community.bean;

import com.melsatra.insta360one.model.api.airresult.CreateCommentResultData;
import com.melsatra.insta360one.ui.community.bean.struct.Comment;

public class CommentBean {

    private Comment mComment;

    public CommentBean(CreateCommentResultData resultData) {
        mComment = new Comment(resultData.comment);
    }

    public Comment getComment() {
        return mComment;
    }

    public void setComment(Comment comment) {
        mComment = comment;
    }
}
