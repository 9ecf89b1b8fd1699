/*
 * Holds a sticky group header row with a title TextView and an extra ImageView; the constructor
 * binds both by id through ButterKnife right after super stores itemView.
 */
package com.melsatra.insta360one.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class GroupHeaderViewHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.community_sticky_header_title)
    public TextView mTvTitle;

    @Bind(R.id.community_sticky_header_iv)
    public ImageView mIvExtraBtn;

    public GroupHeaderViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
