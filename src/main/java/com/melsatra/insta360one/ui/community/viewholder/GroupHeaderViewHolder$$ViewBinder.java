/*
 * Binds the sticky group header's title text and its extra image to the holder's fields by id, and
 * clears both on unbind.
 */
package com.melsatra.insta360one.ui.community.viewholder;

import android.view.View;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class GroupHeaderViewHolder$$ViewBinder<T extends GroupHeaderViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.community_sticky_header_title, "field 'mTvTitle'");
    target.mTvTitle = finder.castView(view, R.id.community_sticky_header_title, "field 'mTvTitle'");
    // Lookups run in order, so if this id is absent the title field has already been set when bind
    // throws.
    view = finder.findRequiredView(source, R.id.community_sticky_header_iv, "field 'mIvExtraBtn'");
    target.mIvExtraBtn = finder.castView(view, R.id.community_sticky_header_iv, "field 'mIvExtraBtn'");
  }

  @Override
  public void unbind(T target) {
    target.mTvTitle = null;
    target.mIvExtraBtn = null;
  }
}
