/*
 * Holds the text view that shows a tag header title in a community list.
 */
package com.melsatra.insta360.community.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melsatra.insta360.community.R;

public class CommunityHeaderViewHolder extends RecyclerView.ViewHolder {
    public TextView mTvTagHeader;

    public CommunityHeaderViewHolder(View inflate) {
        super(inflate);
        mTvTagHeader = (TextView) inflate.findViewById(R.id.tag_header_title);
    }
}
