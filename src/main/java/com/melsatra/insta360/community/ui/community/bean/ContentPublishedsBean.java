/*
 * Converts one page of posts from a list-my-unlisted-shares API result into Post objects in server
 * order, and records the page number the result carries so callers can read both.
 */
package com.melsatra.insta360.community.ui.community.bean;

import com.melsatra.insta360.community.model.struct.Post;
import com.melsatra.insta360.model.api.airresult.ListMyUnlistShareResultData;
import com.melsatra.insta360.model.api.airresult.struct.ApiPost;

import java.util.ArrayList;
import java.util.List;

public class ContentPublishedsBean {

    private List<Post> mPosts = new ArrayList<>();
    private int mPage;

    public ContentPublishedsBean(ListMyUnlistShareResultData data) {
        for (ApiPost post : data.list) {
            mPosts.add(new Post(post));
        }
        mPage = data.page_number;
    }

    public List<Post> getPosts() {
        return mPosts;
    }

    public int getPage() {
        return mPage;
    }
}
