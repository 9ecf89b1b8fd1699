/*
 * Converts the posts of a tag's recent-posts result into Post objects, one per ApiPost in source
 * order; it tracks no last id or page number, so paging is left to the caller.
 */
package com.melsatra.insta360one.ui.community.bean;

import com.melsatra.insta360one.model.api.airresult.GetTagRecentPostsResultData;
import com.melsatra.insta360one.model.api.airresult.struct.ApiPost;
import com.melsatra.insta360one.ui.community.bean.struct.Post;

import java.util.ArrayList;
import java.util.List;

public class TagRecentPostsBean {

    private List<Post> mPosts = new ArrayList<>();

    public TagRecentPostsBean(GetTagRecentPostsResultData recentPostsResultData) {
        for (ApiPost apiPost : recentPostsResultData.apiPosts) {
            Post post = new Post(apiPost);
            mPosts.add(post);
        }
    }

    public List<Post> getPosts() {
        return mPosts;
    }
}
