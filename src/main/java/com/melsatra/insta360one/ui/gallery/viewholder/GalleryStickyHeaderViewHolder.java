/*
 * View holder for a sticky section header in the gallery list; its constructor binds the header
 * TextView, mTvHeaderName, from the row view.
 */
package com.melsatra.insta360one.ui.gallery.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class GalleryStickyHeaderViewHolder extends RecyclerView.ViewHolder {
    @Bind(R.id.gallery_sticky_header_view)
    public TextView mTvHeaderName;

    public GalleryStickyHeaderViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

}
