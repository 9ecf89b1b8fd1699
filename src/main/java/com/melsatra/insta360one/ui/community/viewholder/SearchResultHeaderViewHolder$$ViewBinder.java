/*
 * Finds the search result header TextView by id in the source and casts it into mTvHeader on bind,
 * then sets it back to null on unbind; a missing id throws.
 */
package com.melsatra.insta360one.ui.community.viewholder;

import android.view.View;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class SearchResultHeaderViewHolder$$ViewBinder<T extends SearchResultHeaderViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.community_search_result_header, "field 'mTvHeader'");
    target.mTvHeader = finder.castView(view, R.id.community_search_result_header, "field 'mTvHeader'");
  }

  @Override
  public void unbind(T target) {
    target.mTvHeader = null;
  }
}
