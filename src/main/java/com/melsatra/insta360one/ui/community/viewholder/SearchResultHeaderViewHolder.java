/*
 * Holds a search-result header row whose single TextView is bound into mTvHeader by ButterKnife in
 * the constructor, after super sets itemView.
 */
package com.melsatra.insta360one.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class SearchResultHeaderViewHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.community_search_result_header)
    public TextView mTvHeader;

    public SearchResultHeaderViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
