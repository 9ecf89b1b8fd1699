/*
 * Wraps a NotificationView as the row's itemView and keeps it in a typed field, so the adapter can
 * call its methods directly.
 */
package com.melsatra.insta360one.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;

import com.melsatra.insta360one.ui.community.view.NotificationView;

public class NotificationViewHolder extends RecyclerView.ViewHolder {

    public NotificationView mNotificationView;

    public NotificationViewHolder(NotificationView itemView) {
        super(itemView);
        mNotificationView = itemView;
    }
}
