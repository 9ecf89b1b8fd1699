/*
 * Wraps an EmptyView that serves directly as the list item view.
 */
package com.melsatra.insta360.community.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;

import com.melsatra.insta360.community.ui.community.view.EmptyView;

public class EmptyViewHolder extends RecyclerView.ViewHolder {

    public EmptyView mEmptyView;

    public EmptyViewHolder(EmptyView emptyView) {
        super(emptyView);
        mEmptyView = emptyView;
    }
}
