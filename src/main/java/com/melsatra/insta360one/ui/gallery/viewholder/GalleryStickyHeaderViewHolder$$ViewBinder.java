/*
 * Binds the one header label of GalleryStickyHeaderViewHolder and clears it on unbind.
 */
package com.melsatra.insta360one.ui.gallery.viewholder;

import android.view.View;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class GalleryStickyHeaderViewHolder$$ViewBinder<T extends GalleryStickyHeaderViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, T target, Object source) {
        View view;
        // The view with this id must be a TextView; otherwise castView throws an error naming
        // mTvHeaderName.
        view = finder.findRequiredView(source, R.id.gallery_sticky_header_view, "field 'mTvHeaderName'");
        target.mTvHeaderName = finder.castView(view, R.id.gallery_sticky_header_view, "field 'mTvHeaderName'");
    }

    @Override
    public void unbind(T target) {
        target.mTvHeaderName = null;
    }
}
