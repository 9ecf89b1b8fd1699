/*
 * Holds a sticky header row's title view, filled by ButterKnife.
 */
package com.melsatra.insta360one.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class StickyHeaderViewHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.community_sticky_header_title)
    public TextView mHeaderTitle;

    public StickyHeaderViewHolder(View itemView) {
        super(itemView);
        // Runs StickyHeaderViewHolder$$ViewBinder.bind, which assigns mHeaderTitle or throws if
        // the id is missing.
        ButterKnife.bind(this, itemView);
    }
}
