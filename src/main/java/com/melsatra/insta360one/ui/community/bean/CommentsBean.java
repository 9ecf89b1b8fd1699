/*
 * Converts one page of API comments into Comment objects in their original order, and records the
 * page number the result reports so a caller can tell which page it holds.
 */
package com.melsatra.insta360one.ui.community.bean;

import com.melsatra.insta360one.model.api.airresult.GetCommentsResultData;
import com.melsatra.insta360one.model.api.airresult.struct.ApiComment;
import com.melsatra.insta360one.ui.community.bean.struct.Comment;

import java.util.ArrayList;
import java.util.List;

public class CommentsBean {

    private List<Comment> mComments = new ArrayList<>();
    private int mPage;

    public CommentsBean(GetCommentsResultData resultData) {
        for (ApiComment apiComment : resultData.list) {
            Comment comment = new Comment(apiComment);
            mComments.add(comment);
        }
        // Copied as reported with no check against the list size, so an empty page still keeps its
        // number.
        mPage = resultData.page_number;
    }

    public List<Comment> getComments() {
        return mComments;
    }

    public int getPage() {
        return mPage;
    }
}
