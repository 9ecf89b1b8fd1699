/*
 * Wraps a PostView as the row's itemView and keeps the same object in a typed field.
 */
package com.melsatra.insta360one.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;

import com.melsatra.insta360one.ui.community.view.PostView;

public class PostViewHolder extends RecyclerView.ViewHolder {

    public PostView mPostView;

    public PostViewHolder(PostView itemView) {
        super(itemView);
        this.mPostView = itemView;
    }
}
