/*
 * Looks up the name label and extra button of a search-tag header row once, when the holder is
 * built, so an adapter can bind them directly.
 */
package com.melsatra.insta360.community.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;


import com.melsatra.insta360.R;

public class SearchTagHeaderViewHolder extends RecyclerView.ViewHolder {

    public TextView tvHeaderName;

    public Button btnHeaderExtra;

    /**
     * Name text and extra button are both required in the header layout.
     */
    public SearchTagHeaderViewHolder(View itemView) {
        super(itemView);
        // Both casts fail with ClassCastException if the layout gives either ID a different widget
        // type.
        tvHeaderName = (TextView) itemView.findViewById(R.id.community_search_tags_header_item_name);
        btnHeaderExtra = (Button) itemView.findViewById(R.id.community_search_tags_header_item_extra);
    }
}
