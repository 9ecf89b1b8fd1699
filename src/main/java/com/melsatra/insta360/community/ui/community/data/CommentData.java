package com.melsatra.insta360.community.ui.community.data;

import com.melsatra.insta360.community.model.struct.Comment;

/**
 * The comments of a post.
 */
public class CommentData extends ValuesData<Comment> {

    public static final int TYPE = 12;

    public CommentData(boolean isVisible) {
        super(TYPE, isVisible);
    }
}
