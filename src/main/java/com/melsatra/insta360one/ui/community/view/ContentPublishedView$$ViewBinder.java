/*
 * Connects ContentPublishedView's four annotated fields to the views of its inflated layout, and
 * clears them again. bind looks up each id on the source and casts the view to the field's type,
 * while unbind sets the same four fields back to null so the row no longer holds those views.
 */
package com.melsatra.insta360one.ui.community.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class ContentPublishedView$$ViewBinder<T extends ContentPublishedView> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each view is found first and then cast. The quoted field description is what the library
        // reports if the id is missing or the view has the wrong type.
        view = finder.findRequiredView(source, R.id.content_published_preview_view, "field 'mIvPreview'");
        target.mIvPreview = finder.castView(view, R.id.content_published_preview_view, "field 'mIvPreview'");
        view = finder.findRequiredView(source, R.id.content_published_type, "field 'mTvType'");
        target.mTvType = finder.castView(view, R.id.content_published_type, "field 'mTvType'");
        view = finder.findRequiredView(source, R.id.content_published_time, "field 'mTvTime'");
        target.mTvTime = finder.castView(view, R.id.content_published_time, "field 'mTvTime'");
        view = finder.findRequiredView(source, R.id.content_published_title, "field 'mTvTitle'");
        target.mTvTitle = finder.castView(view, R.id.content_published_title, "field 'mTvTitle'");
    }

    @Override
    public void unbind(T target) {
        target.mIvPreview = null;
        target.mTvType = null;
        target.mTvTime = null;
        target.mTvTitle = null;
    }
}
