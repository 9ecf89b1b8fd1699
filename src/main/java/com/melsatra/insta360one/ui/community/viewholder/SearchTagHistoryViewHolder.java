package com.melsatra.insta360one.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class SearchTagHistoryViewHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.community_search_tags_history_item_name)
    public TextView mTvHistoryName;

    @Bind(R.id.community_search_tags_history_item_close)
    public ImageView mBtnDelete;

    /**
     * The history name and close image are both required.
     */
    public SearchTagHistoryViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
