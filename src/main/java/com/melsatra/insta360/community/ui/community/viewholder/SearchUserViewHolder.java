/*
 * Holds the four views of a user search row, found once with findViewById in the constructor so
 * binding code can set them without further lookups.
 */
package com.melsatra.insta360.community.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;


import com.melsatra.insta360.R;
import com.melsatra.insta360.community.ui.community.view.FollowView;

public class SearchUserViewHolder extends RecyclerView.ViewHolder {

    public ImageView mIvAvatar;

    public TextView mTvName;

    public TextView mTvExtra;

    public FollowView mFollowView;

    /**
     * A missing id leaves its field null; a view of the wrong type throws ClassCastException at
     * the cast.
     */
    public SearchUserViewHolder(View itemView) {
        super(itemView);
        // The inflated layout must contain all four ids.
        mIvAvatar = (ImageView) itemView.findViewById(R.id.search_users_item_avatar);
        mTvName = (TextView) itemView.findViewById(R.id.search_users_item_user_name);
        mTvExtra = (TextView) itemView.findViewById(R.id.search_users_item_extra);
        mFollowView = (FollowView) itemView.findViewById(R.id.search_users_item_follow);
    }
}
