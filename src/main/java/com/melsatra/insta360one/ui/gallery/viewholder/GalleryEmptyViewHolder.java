/*
 * Row holder for the gallery's empty state, exposing one ImageView that ButterKnife fills from the
 * row layout when the holder is built.
 */
package com.melsatra.insta360one.ui.gallery.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class GalleryEmptyViewHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.gallery_empty_img)
    public ImageView mIvEmpty;

    public GalleryEmptyViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

}
