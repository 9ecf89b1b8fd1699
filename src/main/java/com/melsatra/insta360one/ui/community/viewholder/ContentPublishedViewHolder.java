/*
 * Wraps a ContentPublishedView as the row's itemView and keeps a typed reference to it, so callers
 * skip casting itemView; no child views are looked up.
 */
package com.melsatra.insta360one.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;

import com.melsatra.insta360one.ui.community.view.ContentPublishedView;

public class ContentPublishedViewHolder extends RecyclerView.ViewHolder {

    public ContentPublishedView mContentPublishedView;

    public ContentPublishedViewHolder(ContentPublishedView itemView) {
        super(itemView);
        mContentPublishedView = itemView;
    }
}
