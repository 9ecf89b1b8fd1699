package com.melsatra.insta360one.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class SearchTagHeaderViewHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.community_search_tags_header_item_name)
    public TextView tvHeaderName;

    @Bind(R.id.community_search_tags_header_item_extra)
    public Button btnHeaderExtra;

    /**
     * Name text and extra button are both required in the header layout.
     */
    public SearchTagHeaderViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
