/*
 * Holds one already-built Post so it can be passed around as a single bean.
 */
package com.melsatra.insta360one.ui.community.bean;

import com.melsatra.insta360one.ui.community.bean.struct.Post;

public class PostBean {

    private Post mPost;

    public PostBean(Post post) {
        mPost = post;
    }

    public Post getPost() {
        return mPost;
    }
}
