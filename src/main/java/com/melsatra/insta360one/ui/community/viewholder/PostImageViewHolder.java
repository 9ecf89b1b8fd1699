/*
 * Wraps a PostImageView as the row's itemView and keeps the same instance in mPostImageView for
 * typed access.
 */
package com.melsatra.insta360one.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;

import com.melsatra.insta360one.ui.community.view.PostImageView;

public class PostImageViewHolder extends RecyclerView.ViewHolder {

    public PostImageView mPostImageView;

    public PostImageViewHolder(PostImageView view) {
        super(view);
        this.mPostImageView = view;
    }
}
