/*
 * Holds one Post as given, with no conversion, for callers to read back.
 */
package com.melsatra.insta360.community.ui.community.bean;

import com.melsatra.insta360.community.model.struct.Post;

public class PostBean {

    private Post mPost;

    public PostBean(Post post) {
        this.mPost = post;
    }

    public Post getPost() {
        return mPost;
    }
}
