package com.melsatra.insta360.community.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.ui.community.view.FollowView;

/**
 * Caches the avatar, nickname and follow button of one recommended-user card so that binding code
 * can fill them and react to follow taps.
 */
public class RecommendUsersViewHolder extends RecyclerView.ViewHolder {

    public ImageView mIvUserAvatar;
    public TextView mTvNickName;
    public FollowView mFollowView;

    public RecommendUsersViewHolder(View itemView) {
        super(itemView);
        mIvUserAvatar = (ImageView) itemView.findViewById(R.id.community_recommend_user_avatar);
        mTvNickName = (TextView) itemView.findViewById(R.id.community_recommend_user_nickname);
        mFollowView = (FollowView) itemView.findViewById(R.id.community_recommend_user_follow_view);
    }
}
