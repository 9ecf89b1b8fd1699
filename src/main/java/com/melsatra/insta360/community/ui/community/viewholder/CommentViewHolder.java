/*
 * Caches the child views of one comment row so an adapter can bind avatar, title, content and
 * timestamp without repeated lookups.
 */
package com.melsatra.insta360.community.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

public class CommentViewHolder extends RecyclerView.ViewHolder {
    public ImageView mIvAvatar;
    public TextView mTvTimeStamp;
    public TextView mTvContent;
    public TextView mTvTitle;
    public ImageView mIvMore;
    public TextView mTvReply;

    public CommentViewHolder(View itemView) {
        super(itemView);
        mIvAvatar = (ImageView) itemView.findViewById(R.id.community_comment_view_avatar);
        mTvTimeStamp = (TextView) itemView.findViewById(R.id.community_comment_view_timestamp);
        mTvContent = (TextView) itemView.findViewById(R.id.community_comment_view_content);
        mTvTitle = (TextView) itemView.findViewById(R.id.community_comment_view_title);
        mIvMore = (ImageView) itemView.findViewById(R.id.community_comment_view_more);
        mTvReply = (TextView) itemView.findViewById(R.id.community_comment_view_reply);
        // The reply label is set once here from the shared string source, so binding code only
        // needs to attach click behaviour.
        mTvReply.setText(FrameworksStringUtils.getInstance().getString(R.string.reply));
    }
}
