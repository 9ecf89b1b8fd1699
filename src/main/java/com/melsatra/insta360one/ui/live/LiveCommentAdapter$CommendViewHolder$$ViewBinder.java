/*
 * Binds a comment row's name and message text views for ButterKnife; CommendViewHolder calls bind
 * from its constructor, and unbind nulls both fields. Each id must exist in the row layout, or
 * findRequiredView throws.
 */
package com.melsatra.insta360one.ui.live;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class LiveCommentAdapter$CommendViewHolder$$ViewBinder<T extends LiveCommentAdapter.CommendViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tv_name, "field 'nameTv'");
        target.nameTv = finder.castView(view, R.id.tv_name, "field 'nameTv'");
        view = finder.findRequiredView(source, R.id.etv_comment, "field 'commentEtv'");
        target.commentEtv = finder.castView(view, R.id.etv_comment, "field 'commentEtv'");
    }

    @Override
    public void unbind(T target) {
        target.nameTv = null;
        target.commentEtv = null;
    }
}
