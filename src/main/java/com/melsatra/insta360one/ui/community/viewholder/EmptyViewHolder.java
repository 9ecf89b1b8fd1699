/*
 * Wraps an EmptyView as the row's itemView and keeps a typed reference to that same view.
 */
package com.melsatra.insta360one.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;

import com.melsatra.insta360one.ui.community.view.EmptyView;

public class EmptyViewHolder extends RecyclerView.ViewHolder {

    public EmptyView mEmptyView;

    public EmptyViewHolder(EmptyView itemView) {
        super(itemView);
        mEmptyView = itemView;
    }

}
