/*
 * Looks up each child of a gallery_work_pano item once and keeps it in a public field for binding
 * code to set. Its ids match GallerySamplePanoViewHolder, so both holders expect the same item
 * layout, and lookup order has no effect since each call is independent.
 */
package com.melsatra.insta360.ui.gallery.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatra.insta360.R;

public class GalleryWorkPanoViewHolder extends RecyclerView.ViewHolder {

    public RelativeLayout mLayout;
    public ImageView mContent;
    public ImageView mSelectBorder;
    public TextView mSelectIndex;
    public TextView mSize;
    public ImageView mPhone;
    public TextView mDuration;
    public ImageView mType;
    public TextView mDownLoadProgress;

    /**
     * findViewById returns null for an id the inflated view lacks, and the cast passes null
     * through, so a wrong layout shows up only when a field is later used.
     */
    public GalleryWorkPanoViewHolder(View itemView) {
        super(itemView);
        mPhone = (ImageView) itemView.findViewById(R.id.gallery_work_pano_phone);
        mLayout = (RelativeLayout) itemView.findViewById(R.id.gallery_work_pano_layout);
        mSelectBorder = (ImageView) itemView.findViewById(R.id.gallery_work_pano_select_border);
        mSize = (TextView) itemView.findViewById(R.id.gallery_work_pano_size);
        mContent = (ImageView) itemView.findViewById(R.id.gallery_work_pano_content);
        mSelectIndex = (TextView) itemView.findViewById(R.id.gallery_work_pano_select_index);
        mType = (ImageView) itemView.findViewById(R.id.gallery_work_pano_type);
        mDuration = (TextView) itemView.findViewById(R.id.gallery_work_pano_duration);
        mDownLoadProgress = (TextView) itemView.findViewById(R.id.gallery_work_pano_download_progress);
    }
}
