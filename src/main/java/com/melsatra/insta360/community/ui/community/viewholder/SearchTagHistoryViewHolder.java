/*
 * Looks up the name label and close image of one search-tag history row once, at construction, so
 * an adapter can bind them without repeated lookups.
 */
package com.melsatra.insta360.community.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;


import com.melsatra.insta360.R;

public class SearchTagHistoryViewHolder extends RecyclerView.ViewHolder {

    public TextView mTvHistoryName;

    /**
     * Despite its name, this is an ImageView, so the layout's close item must be an ImageView or
     * the cast below throws.
     */
    public ImageView mBtnDelete;

    /**
     * The history name and close image are both required.
     */
    public SearchTagHistoryViewHolder(View itemView) {
        super(itemView);
        mTvHistoryName = (TextView) itemView.findViewById(R.id.community_search_tags_history_item_name);
        mBtnDelete = (ImageView) itemView.findViewById(R.id.community_search_tags_history_item_close);
    }
}
