/*
 * Wraps a FooterView that serves directly as the list's footer item.
 */
package com.melsatra.insta360.community.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;

import com.melsatra.insta360.community.ui.community.view.FooterView;

public class FooterViewHolder extends RecyclerView.ViewHolder {
    public FooterView mFooterView;

    public FooterViewHolder(FooterView footerView) {
        super(footerView);
        mFooterView = footerView;
    }
}
