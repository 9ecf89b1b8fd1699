/*
 * Binds and releases the tag header title of TagPostAdapter's header holder. bind looks up the
 * required tag_header_title view in the source and casts it to TextView, and unbind clears the
 * field again.
 */
package com.melsatra.insta360one.ui.community.adapter.post;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class TagPostAdapter$TagPostHeaderViewHolder$$ViewBinder<T extends TagPostAdapter.TagPostHeaderViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.tag_header_title, "field 'mTvTagHeader'");
        target.mTvTagHeader = (TextView) finder.castView(view, R.id.tag_header_title, "field 'mTvTagHeader'");
    }

    @Override
    public void unbind(T target) {
        target.mTvTagHeader = null;
    }
}
