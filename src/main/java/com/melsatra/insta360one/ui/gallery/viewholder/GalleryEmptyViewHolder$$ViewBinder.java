/*
 * Binds and releases the single image view of GalleryEmptyViewHolder; ButterKnife.bind in that
 * holder's constructor ends up calling bind here.
 */
package com.melsatra.insta360one.ui.gallery.viewholder;

import android.view.View;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class GalleryEmptyViewHolder$$ViewBinder<T extends GalleryEmptyViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, T target, Object source) {
        View view;
        // findRequiredView throws an error naming the quoted field if the layout lacks this id.
        view = finder.findRequiredView(source, R.id.gallery_empty_img, "field 'mIvEmpty'");
        target.mIvEmpty = finder.castView(view, R.id.gallery_empty_img, "field 'mIvEmpty'");
    }

    @Override
    public void unbind(T target) {
        target.mIvEmpty = null;
    }
}
