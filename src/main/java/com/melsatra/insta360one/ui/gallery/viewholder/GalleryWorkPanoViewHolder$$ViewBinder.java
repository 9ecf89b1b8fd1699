/*
 * Fills the nine view fields of GalleryWorkPanoViewHolder and nulls them on unbind. Its ids and
 * casts match GallerySamplePanoViewHolder's binder line for line, so one row layout can serve both
 * holders. Each field goes through findRequiredView, which throws when the id is absent, and then
 * castView to the declared type.
 */
package com.melsatra.insta360one.ui.gallery.viewholder;

import android.view.View;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class GalleryWorkPanoViewHolder$$ViewBinder<T extends GalleryWorkPanoViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, T target, Object source) {
        View view;
        // mLayout must be a RelativeLayout in the layout; a FrameLayout or any other type here
        // makes castView throw with this field name.
        view = finder.findRequiredView(source, R.id.gallery_work_pano_layout, "field 'mLayout'");
        target.mLayout = finder.castView(view, R.id.gallery_work_pano_layout, "field 'mLayout'");
        view = finder.findRequiredView(source, R.id.gallery_work_pano_content, "field 'mContent'");
        target.mContent = finder.castView(view, R.id.gallery_work_pano_content, "field 'mContent'");
        view = finder.findRequiredView(source, R.id.gallery_work_pano_select_border, "field 'mSelectBorder'");
        target.mSelectBorder = finder.castView(view, R.id.gallery_work_pano_select_border, "field 'mSelectBorder'");
        view = finder.findRequiredView(source, R.id.gallery_work_pano_select_index, "field 'mSelectIndex'");
        target.mSelectIndex = finder.castView(view, R.id.gallery_work_pano_select_index, "field 'mSelectIndex'");
        view = finder.findRequiredView(source, R.id.gallery_work_pano_duration, "field 'mDuration'");
        target.mDuration = finder.castView(view, R.id.gallery_work_pano_duration, "field 'mDuration'");
        view = finder.findRequiredView(source, R.id.gallery_work_pano_size, "field 'mSize'");
        target.mSize = finder.castView(view, R.id.gallery_work_pano_size, "field 'mSize'");
        view = finder.findRequiredView(source, R.id.gallery_work_pano_phone, "field 'mPhone'");
        target.mPhone = finder.castView(view, R.id.gallery_work_pano_phone, "field 'mPhone'");
        view = finder.findRequiredView(source, R.id.gallery_work_pano_type, "field 'mType'");
        target.mType = finder.castView(view, R.id.gallery_work_pano_type, "field 'mType'");
        // Each lookup is independent, so field order does not matter, but the first missing id
        // stops all later fields from binding.
        view = finder.findRequiredView(source, R.id.gallery_work_pano_download_progress, "field 'mDownLoadProgress'");
        target.mDownLoadProgress = finder.castView(view, R.id.gallery_work_pano_download_progress, "field 'mDownLoadProgress'");
    }

    @Override
    public void unbind(T target) {
        // Nulls each of the nine fields set in bind, releasing the references to the row views.
        target.mLayout = null;
        target.mContent = null;
        target.mSelectBorder = null;
        target.mSelectIndex = null;
        target.mDuration = null;
        target.mSize = null;
        target.mPhone = null;
        target.mType = null;
        target.mDownLoadProgress = null;
    }
}
