/*
 * Holds a recommended-user row made of an avatar ImageView, a nickname TextView and a FollowView.
 * The constructor binds all three through ButterKnife, which throws if the layout lacks any of the
 * ids, so the inflated layout must contain them.
 */
package com.melsatra.insta360one.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.ui.community.view.FollowView;

public class RecommendUsersViewHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.community_recommend_user_avatar)
    public ImageView mIvUserAvatar;

    @Bind(R.id.community_recommend_user_nickname)
    public TextView mTvNickName;

    @Bind(R.id.community_recommend_user_follow_view)
    public FollowView mFollowView;

    public RecommendUsersViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
