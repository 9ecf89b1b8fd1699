/*
 * View holder for a panoramic work row, with the same nine public fields and ids as
 * GallerySamplePanoViewHolder. The constructor fills them through ButterKnife so callers can set
 * images, selection marks, duration, size and download progress directly.
 */
package com.melsatra.insta360one.ui.gallery.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class GalleryWorkPanoViewHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.gallery_work_pano_layout)
    public RelativeLayout mLayout;
    @Bind(R.id.gallery_work_pano_content)
    public ImageView mContent;
    @Bind(R.id.gallery_work_pano_select_border)
    public ImageView mSelectBorder;
    @Bind(R.id.gallery_work_pano_select_index)
    public TextView mSelectIndex;
    @Bind(R.id.gallery_work_pano_duration)
    public TextView mDuration;
    @Bind(R.id.gallery_work_pano_size)
    public TextView mSize;
    @Bind(R.id.gallery_work_pano_phone)
    public ImageView mPhone;
    @Bind(R.id.gallery_work_pano_type)
    public ImageView mType;
    @Bind(R.id.gallery_work_pano_download_progress)
    public TextView mDownLoadProgress;

    public GalleryWorkPanoViewHolder(View itemView) {
        super(itemView);
        // ButterKnife finds this holder's binder by its class name, so the binder class must keep
        // the matching name.
        ButterKnife.bind(this, itemView);
    }

}
