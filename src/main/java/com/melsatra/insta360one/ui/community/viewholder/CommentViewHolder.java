/*
 * Caches the views of a comment row in public fields for an adapter to fill: avatar, title, more
 * icon, content, timestamp and reply label. The constructor binds them all by id through
 * ButterKnife.
 */
package com.melsatra.insta360one.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class CommentViewHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.community_comment_view_avatar)
    public ImageView mIvAvatar;

    @Bind(R.id.community_comment_view_title)
    public TextView mTvTitle;

    @Bind(R.id.community_comment_view_more)
    public ImageView mIvMore;

    @Bind(R.id.community_comment_view_content)
    public TextView mTvContent;

    @Bind(R.id.community_comment_view_timestamp)
    public TextView mTvTimeStamp;

    @Bind(R.id.community_comment_view_reply)
    public TextView mTvReply;

    public CommentViewHolder(View itemView) {
        super(itemView);
        // Runs after super so the fields are set before the holder is used; a missing id throws
        // here.
        ButterKnife.bind(this, itemView);
    }
}
