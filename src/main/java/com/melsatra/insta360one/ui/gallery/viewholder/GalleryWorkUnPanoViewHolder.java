/*
 * View holder for a non-panoramic work row; it keeps the row's root view in mItemView and binds
 * five widget fields in its constructor.
 */
package com.melsatra.insta360one.ui.gallery.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class GalleryWorkUnPanoViewHolder extends RecyclerView.ViewHolder {

    /**
     * Holds the same object as the inherited itemView; it is set before binding and left in place
     * by unbind.
     */
    public View mItemView;

    @Bind(R.id.gallery_item_unpano_layout)
    public FrameLayout mLayout;
    @Bind(R.id.gallery_item_unpano_content)
    public ImageView mContent;
    @Bind(R.id.gallery_item_unpano_duration)
    public TextView mDuration;
    @Bind(R.id.gallery_item_unpano_size)
    public TextView mSize;
    @Bind(R.id.gallery_item_unpano_select)
    public ImageView mSelect;

    public GalleryWorkUnPanoViewHolder(View itemView) {
        super(itemView);
        mItemView = itemView;
        ButterKnife.bind(this, itemView);
    }

}
