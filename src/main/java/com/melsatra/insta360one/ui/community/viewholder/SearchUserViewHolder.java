package com.melsatra.insta360one.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.ui.community.view.FollowView;

/**
 * Row holder for a user search result: avatar, name, extra text and follow control, all bound in
 * the constructor.
 */
public class SearchUserViewHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.search_users_item_avatar)
    public ImageView mIvAvatar;

    @Bind(R.id.search_users_item_user_name)
    public TextView mTvName;

    @Bind(R.id.search_users_item_extra)
    public TextView mTvExtra;

    @Bind(R.id.search_users_item_follow)
    public FollowView mFollowView;

    public SearchUserViewHolder(View itemView) {
        super(itemView);
        // Every @Bind field is required, so the inflated layout must contain all four ids.
        ButterKnife.bind(this, itemView);
    }
}
