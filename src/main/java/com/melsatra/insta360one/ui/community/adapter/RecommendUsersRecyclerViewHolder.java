/*
 * Holds a row whose single bound view is a nested RecyclerView; ButterKnife binds it in the
 * constructor, so mRecyclerView is set once construction returns.
 */
package com.melsatra.insta360one.ui.community.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class RecommendUsersRecyclerViewHolder extends RecyclerView.ViewHolder {
    @Bind(R.id.community_recommend_users_recycler_view)
    public RecyclerView mRecyclerView;

    public RecommendUsersRecyclerViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
