/*
 * Keeps the gallery_sticky_header_view text view of one list item, found once so binding code can
 * set header text directly.
 */
package com.melsatra.insta360.ui.gallery.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melsatra.insta360.R;

public class GalleryStickyHeaderViewHolder extends RecyclerView.ViewHolder {
    public TextView mTvHeaderName;

    public GalleryStickyHeaderViewHolder(View itemView) {
        super(itemView);
        mTvHeaderName = (TextView) itemView.findViewById(R.id.gallery_sticky_header_view);
    }
}
