/*
 * Turns one page of a ListMyUnlistShareResultData result into Post objects in source order, and
 * keeps the result's page number alongside them.
 */
package com.melsatra.insta360one.ui.community.bean;

import com.melsatra.insta360one.model.api.airresult.ListMyUnlistShareResultData;
import com.melsatra.insta360one.model.api.airresult.struct.ApiPost;
import com.melsatra.insta360one.ui.community.bean.struct.Post;

import java.util.ArrayList;
import java.util.List;

public class ContentPublishedsBean {

    private List<Post> mPosts = new ArrayList<>();
    private int mPage;

    public ContentPublishedsBean(ListMyUnlistShareResultData resultData) {
        for (ApiPost apiPost : resultData.list) {
            mPosts.add(new Post(apiPost));
        }
        // Taken from the result even when the list is empty.
        mPage = resultData.page_number;
    }

    public List<Post> getPosts() {
        return mPosts;
    }

    public int getPage() {
        return mPage;
    }
}
