/*
 * Converts one page of comments from an API result into Comment objects, keeping the server's
 * order and the page number the result reports.
 */
package com.melsatra.insta360.community.ui.community.bean;

import com.melsatra.insta360.community.model.struct.Comment;
import com.melsatra.insta360.model.api.airresult.GetCommentsResultData;
import com.melsatra.insta360.model.api.airresult.struct.ApiComment;

import java.util.ArrayList;
import java.util.List;

public class CommentsBean {

    private List<Comment> mComments = new ArrayList<>();
    /**
     * Copied from page_number as given; nothing here checks or adjusts it.
     */
    private int mPage;

    public CommentsBean(GetCommentsResultData data) {
        for (ApiComment comment : data.list) {
            Comment postItem = new Comment(comment);
            mComments.add(postItem);
        }
        mPage = data.page_number;
    }

    public List<Comment> getComments() {
        return mComments;
    }

    public int getPage() {
        return mPage;
    }
}
