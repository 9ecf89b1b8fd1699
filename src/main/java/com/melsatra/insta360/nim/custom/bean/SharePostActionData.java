/*
 * Action part of a share-post message, holding the id of the post.
 */
package com.melsatra.insta360.nim.custom.bean;

/**
 * 贴
 */
public class SharePostActionData {
    private String post_id;

    public String getPost_id() {
        return post_id;
    }

    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }
}
