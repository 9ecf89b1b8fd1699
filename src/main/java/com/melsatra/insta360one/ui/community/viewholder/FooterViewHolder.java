/*
 * Wraps a FooterView as the row's itemView and stores the same object in mFooterView, so callers
 * reach it without a cast.
 */
package com.melsatra.insta360one.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;

import com.melsatra.insta360one.ui.community.view.FooterView;

public class FooterViewHolder extends RecyclerView.ViewHolder {

    public FooterView mFooterView;

    public FooterViewHolder(FooterView itemView) {
        super(itemView);
        this.mFooterView = itemView;
    }
}
