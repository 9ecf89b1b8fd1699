/*
 * View holder for a non-panoramic sample row. Its constructor binds a FrameLayout container, the
 * content image, duration and size labels, and a select image from the row view.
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

public class GallerySampleUnPanoViewHolder extends RecyclerView.ViewHolder {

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

    public GallerySampleUnPanoViewHolder(View itemView) {
        super(itemView);
        // After this returns each field is non-null, because a missing view throws during binding.
        ButterKnife.bind(this, itemView);
    }

}
