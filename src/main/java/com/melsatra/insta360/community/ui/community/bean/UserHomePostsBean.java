/*
 * Holds one page of a user's posts for the home screen as Post objects. It is built from the
 * own-posts or other-user API results, from the other-user result plus that user's popular posts,
 * or from a locally cached RealmList<DBPost>. Popular posts come first and mPopularSize counts
 * them, so indexes 0 to mPopularSize-1 are the pinned ones. setUser then fills in a User on any
 * post that lacks one.
 */
package com.melsatra.insta360.community.ui.community.bean;

import com.melsatra.insta360.model.api.airresult.GetUserPopularShareResultData;
import com.melsatra.insta360.model.api.airresult.ListMyShareResultData;
import com.melsatra.insta360.model.api.airresult.ListUserShareResultData;
import com.melsatra.insta360.model.api.airresult.struct.ApiPost;
import com.melsatra.insta360.community.model.dbstruct.DBPost;
import com.melsatra.insta360.community.model.struct.Post;
import com.melsatra.insta360.community.model.struct.User;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

public class UserHomePostsBean {

    // 置顶post的数量
    private int mPopularSize = 0;

    // posts列表
    private List<Post> mPosts = new ArrayList<>();

    // 页码
    private int mPage;

    // post总数
    private long mTotalCount;

    public UserHomePostsBean(ListMyShareResultData info) {
        for (ApiPost apiPost : info.postList) {
            Post post = new Post(apiPost);
            mPosts.add(post);
        }
        mPage = info.page_number;
        mTotalCount = info.total_count;
    }

    public UserHomePostsBean(ListUserShareResultData info) {
        for (ApiPost apiPost : info.postList) {
            Post post = new Post(apiPost);
            mPosts.add(post);
        }
        mPage = info.page_number;
        mTotalCount = info.total_count;
    }

    /**
     * Example: 2 popular posts and 10 page posts give a 12-item list with mPopularSize 2; a post
     * present in both lists appears twice.
     */
    public UserHomePostsBean(ListUserShareResultData info, GetUserPopularShareResultData popularInfo) {
        // 置顶的post排在最前面
        for (ApiPost apiPost : popularInfo.list) {
            Post post = new Post(apiPost);
            mPosts.add(post);
        }
        for (ApiPost apiPost : info.postList) {
            Post post = new Post(apiPost);
            mPosts.add(post);
        }
        mPopularSize = popularInfo.list.size();
        mPage = info.page_number;
        mTotalCount = info.total_count;
    }

    /**
     * 由本地缓存的post列表构建
     */
    public UserHomePostsBean(RealmList<DBPost> info) {
        for (DBPost dbPost : info) {
            Post post = new Post(dbPost);
            mPosts.add(post);
        }
        // Cached posts carry no paging data, so the page is fixed at 1 and mTotalCount stays 0
        // unless setTotalCount is called.
        mPage = 1;
    }

    /**
     * Each post without a user gets its own new User built from the same UserHomeInfoBean; posts
     * that already have one are left as they are.
     */
    public void setUser(UserHomeInfoBean userHomeInfoBean) {
        for (Post post : mPosts) {
            if(post.getUser() == null) {
                post.setUser(new User(userHomeInfoBean));
            }
        }

    }

    /**
     * Returns the internal list itself, so a caller's changes alter this bean.
     */
    public List<Post> getPosts() {
        return mPosts;
    }

    public int getPage() {
        return mPage;
    }

    public int getPopularSize() {
        return mPopularSize;
    }

    public long getTotalCount() {
        return mTotalCount;
    }

    /**
     * Replaces the server count; this is the only way a cache-built bean gets a non-zero total.
     */
    public void setTotalCount(long totalCount) {
        this.mTotalCount = totalCount;
    }
}
