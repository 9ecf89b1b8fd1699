/*
 * Wraps a PostImageView that serves directly as the item view.
 */
package com.melsatra.insta360.community.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;

import com.melsatra.insta360.community.ui.community.view.PostImageView;

public class PostImageViewHolder extends RecyclerView.ViewHolder {
    public PostImageView mPostImageView;

    public PostImageViewHolder(PostImageView view) {
        super(view);
        mPostImageView = view;
    }
}
