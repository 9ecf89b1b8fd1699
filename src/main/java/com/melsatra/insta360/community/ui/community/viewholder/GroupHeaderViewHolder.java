/*
 * Caches the title and the optional extra image button of a sticky group header row.
 */
package com.melsatra.insta360.community.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360.community.R;

public class GroupHeaderViewHolder extends RecyclerView.ViewHolder {

    public TextView mTvTitle;
    public ImageView mIvExtraBtn;

    public GroupHeaderViewHolder(View itemView) {
        super(itemView);
        mTvTitle = (TextView) itemView.findViewById(R.id.community_sticky_header_title);
        mIvExtraBtn = (ImageView) itemView.findViewById(R.id.community_sticky_header_iv);
    }
}
