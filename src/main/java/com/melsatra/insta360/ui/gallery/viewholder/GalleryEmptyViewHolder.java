/*
 * Wraps one list item view and keeps its gallery_empty_img image, found once when the holder is
 * created.
 */
package com.melsatra.insta360.ui.gallery.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.melsatra.insta360.R;

public class GalleryEmptyViewHolder extends RecyclerView.ViewHolder {

    public ImageView mIvEmpty;

    /**
     * A layout without that id leaves mIvEmpty null, because findViewById returns null and the
     * cast passes it through.
     */
    public GalleryEmptyViewHolder(View itemView) {
        super(itemView);
        mIvEmpty = (ImageView) itemView.findViewById(R.id.gallery_empty_img);
    }
}
