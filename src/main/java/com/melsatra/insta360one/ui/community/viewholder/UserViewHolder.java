/*
 * Holds a row whose whole item view is a UserView, kept typed in mUserView to skip casting
 * itemView.
 */
package com.melsatra.insta360one.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;

import com.melsatra.insta360one.ui.community.view.UserView;

public class UserViewHolder extends RecyclerView.ViewHolder {

    public UserView mUserView;

    public UserViewHolder(UserView userView) {
        super(userView);
        mUserView = userView;
    }
}
