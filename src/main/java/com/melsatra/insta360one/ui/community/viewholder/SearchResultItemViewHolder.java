/*
 * Holds a search-result item row with an ImageView and a LinearLayout container, both bound
 * through ButterKnife.
 */
package com.melsatra.insta360one.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class SearchResultItemViewHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.community_search_result_item_image)
    public ImageView mIvTag;

    @Bind(R.id.community_search_result_item_layout)
    public LinearLayout mLlTag;

    public SearchResultItemViewHolder(View view) {
        super(view);
        // itemView is the same view just passed to super, so binding against it matches binding
        // against view.
        ButterKnife.bind(this, itemView);
    }
}
