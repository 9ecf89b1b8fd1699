/*
 * Fills the nine view fields of GallerySamplePanoViewHolder from its row layout and clears them
 * again on unbind. It looks up views by the same gallery_work_pano ids that
 * GalleryWorkPanoViewHolder uses, so both holders expect a layout with those ids. Each field takes
 * two steps: findRequiredView, then castView to the field's declared type.
 */
package com.melsatra.insta360one.ui.gallery.viewholder;

import android.view.View;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class GallerySamplePanoViewHolder$$ViewBinder<T extends GallerySamplePanoViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, T target, Object source) {
        View view;
        // A missing id makes findRequiredView throw, with the quoted field name in the message,
        // and a view of the wrong class makes castView throw instead, so a layout change shows up
        // at bind time rather than later as a null field.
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
        view = finder.findRequiredView(source, R.id.gallery_work_pano_download_progress, "field 'mDownLoadProgress'");
        target.mDownLoadProgress = finder.castView(view, R.id.gallery_work_pano_download_progress, "field 'mDownLoadProgress'");
    }

    @Override
    public void unbind(T target) {
        // Every field set in bind is nulled here so the holder stops referencing the old views;
        // any field added to bind needs a matching line here.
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
