package com.melsatra.insta360.community.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;


import com.melsatra.insta360.R;

/**
 * Row holder for a tag search result; the name and count views are looked up when the
 * holder is built.
 */
public class SearchTagViewHolder extends RecyclerView.ViewHolder {

    public TextView mTvTagName;

    public TextView mTvTagCount;

    public SearchTagViewHolder(View itemView) {
        super(itemView);
        // Binding must run before any caller reads the fields, so it sits in the constructor right
        // after super.
        mTvTagName = (TextView) itemView.findViewById(R.id.community_search_tags_item_name);
        mTvTagCount = (TextView) itemView.findViewById(R.id.community_search_tags_item_count);
    }
}
