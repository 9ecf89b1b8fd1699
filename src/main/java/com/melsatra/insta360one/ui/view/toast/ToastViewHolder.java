/*
 * Holds the ToastView that AirToastAdapter binds each toast into.
 */
package com.melsatra.insta360one.ui.view.toast;

import android.support.v7.widget.RecyclerView;

class ToastViewHolder extends RecyclerView.ViewHolder {
    ToastView airToastView;

    public ToastViewHolder(ToastView airToastView) {
        super(airToastView);
        this.airToastView = airToastView;
    }
}
