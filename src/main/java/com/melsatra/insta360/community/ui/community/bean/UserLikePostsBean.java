/*
 * Holds one page of posts a user has liked, converting each ApiPost in the result into a Post and
 * keeping the server's page number.
 */
package com.melsatra.insta360.community.ui.community.bean;

import com.melsatra.insta360.model.api.airresult.ListUserLikeShareResultData;
import com.melsatra.insta360.model.api.airresult.struct.ApiPost;
import com.melsatra.insta360.community.model.struct.Post;

import java.util.ArrayList;
import java.util.List;

public class UserLikePostsBean {

    // posts列表
    private List<Post> mPosts = new ArrayList<>();

    // 页码
    private int mPage;

    /**
     * info.postList must be non-null; an empty list gives an empty bean.
     */
    public UserLikePostsBean(ListUserLikeShareResultData info) {
        for (ApiPost apiPost : info.postList) {
            Post post = new Post(apiPost);
            mPosts.add(post);
        }
        mPage = info.page_number;
    }

    public List<Post> getPosts() {
        return mPosts;
    }

    public int getPage() {
        return mPage;
    }
}
