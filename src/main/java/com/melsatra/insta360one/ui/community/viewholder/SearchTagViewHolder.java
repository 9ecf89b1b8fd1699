package com.melsatra.insta360one.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

/**
 * Row holder for a tag search result; the name and count views are filled by ButterKnife when the
 * holder is built.
 */
public class SearchTagViewHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.community_search_tags_item_name)
    public TextView mTvTagName;

    @Bind(R.id.community_search_tags_item_count)
    public TextView mTvTagCount;

    public SearchTagViewHolder(View itemView) {
        super(itemView);
        // Binding must run before any caller reads the fields, so it sits in the constructor right
        // after super.
        ButterKnife.bind(this, itemView);
    }
}
