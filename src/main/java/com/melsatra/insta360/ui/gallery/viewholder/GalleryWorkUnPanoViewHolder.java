/*
 * Looks up each child of a gallery_item_unpano item once and keeps it in a public field, using the
 * same ids as GallerySampleUnPanoViewHolder.
 */
package com.melsatra.insta360.ui.gallery.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360.R;

public class GalleryWorkUnPanoViewHolder extends RecyclerView.ViewHolder {

    /**
     * Holds the same view that ViewHolder already keeps in itemView.
     */
    public View mItemView;
    public TextView mSize;
    public ImageView mContent;
    public ImageView mSelect;
    public FrameLayout mLayout;
    public TextView mDuration;

    /**
     * Lookups run in any order since each is independent; a missing id leaves its field null.
     */
    public GalleryWorkUnPanoViewHolder(View itemView) {
        super(itemView);
        mItemView = itemView;
        mSize = (TextView) itemView.findViewById(R.id.gallery_item_unpano_size);
        mContent = (ImageView) itemView.findViewById(R.id.gallery_item_unpano_content);
        mSelect = (ImageView) itemView.findViewById(R.id.gallery_item_unpano_select);
        mLayout = (FrameLayout) itemView.findViewById(R.id.gallery_item_unpano_layout);
        mDuration = (TextView) itemView.findViewById(R.id.gallery_item_unpano_duration);
    }
}
