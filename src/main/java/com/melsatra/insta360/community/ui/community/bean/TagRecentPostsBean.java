/*
 * Converts a tag's recent posts from an API result into Post objects in order, and keeps the id of
 * the last post as mCurrentId.
 */
package com.melsatra.insta360.community.ui.community.bean;

import com.melsatra.insta360.community.model.struct.Post;
import com.melsatra.insta360.model.api.airresult.GetTagRecentPostsResultData;
import com.melsatra.insta360.model.api.airresult.struct.ApiPost;

import java.util.ArrayList;
import java.util.List;

public class TagRecentPostsBean {

    private List<Post> mPosts = new ArrayList<>();
    /**
     * Id of the final post, for example the third of three posts.
     */
    private String mCurrentId;

    public TagRecentPostsBean(GetTagRecentPostsResultData data) {
        for (ApiPost post : data.apiPosts) {
            Post postItem = new Post(post);
            mPosts.add(postItem);
        }

        // Guards get(size - 1); with no posts, mCurrentId stays null.
        if (mPosts.size() != 0) {
            mCurrentId = mPosts.get(mPosts.size() - 1).getId();
        }
    }

    public List<Post> getPosts() {
        return mPosts;
    }

    public String getCurrentId() {
        return mCurrentId;
    }
}
