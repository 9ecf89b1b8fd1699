/*
 * Caches the name and avatar views of a follow-list row and keeps the whole row in mView, for
 * example for row-wide click handling.
 */
package com.melsatra.insta360.community.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360.community.R;

public class FollowViewHolder extends RecyclerView.ViewHolder {
    public View mView;
    public TextView tvUserName;
    public ImageView ivAvatar;

    public FollowViewHolder(View itemView) {
        super(itemView);
        tvUserName = (TextView) itemView.findViewById(R.id.tv_follow_name);
        ivAvatar = (ImageView) itemView.findViewById(R.id.iv_follow_avatar);
        mView = itemView;
    }
}
