/*
 * Looks up each child of a gallery_work_pano item once, in the constructor, and keeps it in a
 * public field that binding code writes to directly. It uses the same view ids as
 * GalleryWorkPanoViewHolder, so both holders expect the same item layout.
 */
package com.melsatra.insta360.ui.gallery.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatra.insta360.R;

public class GallerySamplePanoViewHolder extends RecyclerView.ViewHolder {

    public RelativeLayout mLayout;
    public ImageView mContent;
    public ImageView mSelectBorder;
    public TextView mSelectIndex;
    public TextView mDuration;
    public TextView mSize;
    public ImageView mPhone;
    public TextView mDownLoadProgress;
    public ImageView mType;

    /**
     * findViewById returns null for an id missing from the inflated view, and the cast lets null
     * through, so a mismatched layout only fails later when that field is used.
     */
    public GallerySamplePanoViewHolder(View itemView) {
        super(itemView);
        mLayout = (RelativeLayout) itemView.findViewById(R.id.gallery_work_pano_layout);
        mContent = (ImageView) itemView.findViewById(R.id.gallery_work_pano_content);
        mSelectBorder = (ImageView) itemView.findViewById(R.id.gallery_work_pano_select_border);
        mSelectIndex = (TextView) itemView.findViewById(R.id.gallery_work_pano_select_index);
        mDuration = (TextView) itemView.findViewById(R.id.gallery_work_pano_duration);
        mSize = (TextView) itemView.findViewById(R.id.gallery_work_pano_size);
        mPhone = (ImageView) itemView.findViewById(R.id.gallery_work_pano_phone);
        mSize = (TextView) itemView.findViewById(R.id.gallery_work_pano_size);
        mType = (ImageView) itemView.findViewById(R.id.gallery_work_pano_type);
        mDownLoadProgress = (TextView) itemView.findViewById(R.id.gallery_work_pano_download_progress);
    }
}
