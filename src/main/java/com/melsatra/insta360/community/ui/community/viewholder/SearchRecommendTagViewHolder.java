package com.melsatra.insta360.community.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360.community.R;

/**
 * Caches the tag name and arrow icon of one recommended-tag row in search.
 */
public class SearchRecommendTagViewHolder extends RecyclerView.ViewHolder {

    public ImageView mIvArrow;
    public TextView mTvTag;

    public SearchRecommendTagViewHolder(View view) {
        super(view);
        // itemView is the inherited field set by super(view), so these lookups search the same
        // view that was passed in.
        mIvArrow = (ImageView) itemView.findViewById(R.id.community_search_recommend_tags_item_arrow);
        mTvTag = (TextView) itemView.findViewById(R.id.community_search_recommend_tags_item_name);
    }
}
