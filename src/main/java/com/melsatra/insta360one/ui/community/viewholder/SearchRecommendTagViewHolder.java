/*
 * Holds a recommended-tag search row with a tag name and an arrow icon, both bound by id.
 */
package com.melsatra.insta360one.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class SearchRecommendTagViewHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.community_search_recommend_tags_item_name)
    public TextView mTvTag;

    @Bind(R.id.community_search_recommend_tags_item_arrow)
    public ImageView mIvArrow;

    public SearchRecommendTagViewHolder(View view) {
        super(view);
        // Binds against itemView, which super has just set to the view passed in, so this is the
        // same as binding on view.
        ButterKnife.bind(this, itemView);
    }
}
