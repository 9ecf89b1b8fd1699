/*
 * Wraps a PostView that is the item view itself.
 */
package com.melsatra.insta360.community.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;

import com.melsatra.insta360.community.ui.community.view.PostView;

public class PostViewHolder extends RecyclerView.ViewHolder {
    public PostView mPostView;

    public PostViewHolder(PostView postView) {
        super(postView);
        mPostView = postView;
    }
}
