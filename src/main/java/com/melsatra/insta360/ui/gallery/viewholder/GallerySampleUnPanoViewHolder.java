/*
 * Looks up each child of a gallery_item_unpano item once and keeps it in a public field, using the
 * same ids as GalleryWorkUnPanoViewHolder, so either holder can wrap that layout.
 */
package com.melsatra.insta360.ui.gallery.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360.R;

public class GallerySampleUnPanoViewHolder extends RecyclerView.ViewHolder {

    public FrameLayout mLayout;
    public ImageView mContent;
    public TextView mDuration;
    public TextView mSize;
    public ImageView mSelect;

    /**
     * Any id absent from itemView leaves its field null rather than failing here.
     */
    public GallerySampleUnPanoViewHolder(View itemView) {
        super(itemView);
        mLayout = (FrameLayout) itemView.findViewById(R.id.gallery_item_unpano_layout);
        mContent = (ImageView) itemView.findViewById(R.id.gallery_item_unpano_content);
        mDuration = (TextView) itemView.findViewById(R.id.gallery_item_unpano_duration);
        mSize = (TextView) itemView.findViewById(R.id.gallery_item_unpano_size);
        mSelect = (ImageView) itemView.findViewById(R.id.gallery_item_unpano_select);
    }
}
