/*
 * Converts the posts of a tag's popular-posts result into Post objects, one per ApiPost and in the
 * same order; unlike the feed beans it keeps no last id or page number.
 */
package com.melsatra.insta360one.ui.community.bean;

import com.melsatra.insta360one.model.api.airresult.GetTagPopularPostsResultData;
import com.melsatra.insta360one.model.api.airresult.struct.ApiPost;
import com.melsatra.insta360one.ui.community.bean.struct.Post;

import java.util.ArrayList;
import java.util.List;

public class TagPopularPostsBean {

    private List<Post> mPosts = new ArrayList<>();

    public TagPopularPostsBean(GetTagPopularPostsResultData popularResultData) {
        for (ApiPost apiPost : popularResultData.apiPosts) {
            Post post = new Post(apiPost);
            mPosts.add(post);
        }
    }

    public List<Post> getPosts() {
        return mPosts;
    }
}
