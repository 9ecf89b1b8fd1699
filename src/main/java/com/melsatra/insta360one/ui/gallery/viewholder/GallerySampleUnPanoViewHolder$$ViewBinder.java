/*
 * Fills the five view fields of GallerySampleUnPanoViewHolder from its row layout and nulls them
 * on unbind. It uses the same gallery_item_unpano ids as GalleryWorkUnPanoViewHolder's binder, so
 * both holders need a layout with those ids.
 */
package com.melsatra.insta360one.ui.gallery.viewholder;

import android.view.View;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class GallerySampleUnPanoViewHolder$$ViewBinder<T extends GallerySampleUnPanoViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, T target, Object source) {
        View view;
        // mLayout is cast to FrameLayout here, so the view with this id must be a FrameLayout or
        // castView throws.
        view = finder.findRequiredView(source, R.id.gallery_item_unpano_layout, "field 'mLayout'");
        target.mLayout = finder.castView(view, R.id.gallery_item_unpano_layout, "field 'mLayout'");
        view = finder.findRequiredView(source, R.id.gallery_item_unpano_content, "field 'mContent'");
        target.mContent = finder.castView(view, R.id.gallery_item_unpano_content, "field 'mContent'");
        view = finder.findRequiredView(source, R.id.gallery_item_unpano_duration, "field 'mDuration'");
        target.mDuration = finder.castView(view, R.id.gallery_item_unpano_duration, "field 'mDuration'");
        view = finder.findRequiredView(source, R.id.gallery_item_unpano_size, "field 'mSize'");
        target.mSize = finder.castView(view, R.id.gallery_item_unpano_size, "field 'mSize'");
        view = finder.findRequiredView(source, R.id.gallery_item_unpano_select, "field 'mSelect'");
        target.mSelect = finder.castView(view, R.id.gallery_item_unpano_select, "field 'mSelect'");
    }

    @Override
    public void unbind(T target) {
        // Clears exactly the fields that bind set, releasing the old views the holder referenced.
        target.mLayout = null;
        target.mContent = null;
        target.mDuration = null;
        target.mSize = null;
        target.mSelect = null;
    }
}
