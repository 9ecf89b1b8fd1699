/*
 * Holds a row that embeds a horizontal list of recommended users under a fixed "you might like"
 * title.
 */
package com.melsatra.insta360.community.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.ui.community.adapter.RecommendUserAdapter;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

public class RecommendUsersRecyclerViewHolder extends RecyclerView.ViewHolder {

    public RecyclerView mRecyclerView;
    /**
     * The constructor leaves this null, so whichever code binds the row has to create the adapter
     * and attach it.
     */
    public RecommendUserAdapter mAdapter;

    public RecommendUsersRecyclerViewHolder(View itemView) {
        super(itemView);
        mRecyclerView = (RecyclerView) itemView.findViewById(R.id.community_recommend_users_recycler_view);
        ((TextView) itemView.findViewById(R.id.recyclerview_item_community_recommend_recycler_users_tv1)).setText(FrameworksStringUtils.getInstance().getString(R.string.you_might_like));
    }
}
