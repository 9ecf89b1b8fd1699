/*
 * Fills the five view fields of GalleryWorkUnPanoViewHolder from the gallery_item_unpano ids, the
 * same ones GallerySampleUnPanoViewHolder's binder uses, and clears them on unbind. mItemView is
 * not touched here; the holder's constructor sets it.
 */
package com.melsatra.insta360one.ui.gallery.viewholder;

import android.view.View;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class GalleryWorkUnPanoViewHolder$$ViewBinder<T extends GalleryWorkUnPanoViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.gallery_item_unpano_layout, "field 'mLayout'");
        target.mLayout = finder.castView(view, R.id.gallery_item_unpano_layout, "field 'mLayout'");
        view = finder.findRequiredView(source, R.id.gallery_item_unpano_content, "field 'mContent'");
        target.mContent = finder.castView(view, R.id.gallery_item_unpano_content, "field 'mContent'");
        view = finder.findRequiredView(source, R.id.gallery_item_unpano_duration, "field 'mDuration'");
        target.mDuration = finder.castView(view, R.id.gallery_item_unpano_duration, "field 'mDuration'");
        view = finder.findRequiredView(source, R.id.gallery_item_unpano_size, "field 'mSize'");
        target.mSize = finder.castView(view, R.id.gallery_item_unpano_size, "field 'mSize'");
        // mSelect must be an ImageView; castView throws an error naming the field if the view has
        // another type.
        view = finder.findRequiredView(source, R.id.gallery_item_unpano_select, "field 'mSelect'");
        target.mSelect = finder.castView(view, R.id.gallery_item_unpano_select, "field 'mSelect'");
    }

    @Override
    public void unbind(T target) {
        // Only the annotated fields are nulled, so mItemView stays set after unbind.
        target.mLayout = null;
        target.mContent = null;
        target.mDuration = null;
        target.mSize = null;
        target.mSelect = null;
    }
}
