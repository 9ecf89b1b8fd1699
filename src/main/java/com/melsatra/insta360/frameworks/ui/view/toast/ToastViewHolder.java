/*
 * Keeps the ToastView typed so onBindViewHolder can call setToast without a cast.
 */
package com.melsatra.insta360.frameworks.ui.view.toast;

import android.support.v7.widget.RecyclerView;

class ToastViewHolder extends RecyclerView.ViewHolder {

    ToastView airToastView;

    public ToastViewHolder(ToastView itemView) {
        super(itemView);
        airToastView = itemView;
    }
}
