/*
 * Wraps a ContentPublishedView, which is itself the item view, so binding code can reach it
 * without a cast.
 */
package com.melsatra.insta360.community.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;

import com.melsatra.insta360.community.ui.community.view.ContentPublishedView;

public class ContentPublishedViewHolder extends RecyclerView.ViewHolder {

    public ContentPublishedView mContentPublishedView;

    public ContentPublishedViewHolder(ContentPublishedView contentPublishedView) {
        super(contentPublishedView);
        mContentPublishedView = contentPublishedView;
    }
}
