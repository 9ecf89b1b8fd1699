/*
 * Binds a recommended-tag row's name TextView and arrow ImageView to the holder by id on bind, and
 * nulls both on unbind.
 */
package com.melsatra.insta360one.ui.community.viewholder;

import android.view.View;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class SearchRecommendTagViewHolder$$ViewBinder<T extends SearchRecommendTagViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The name is looked up first, so a missing name id throws before the arrow lookup, and a
    // missing arrow id throws with mTvTag already set.
    view = finder.findRequiredView(source, R.id.community_search_recommend_tags_item_name, "field 'mTvTag'");
    target.mTvTag = finder.castView(view, R.id.community_search_recommend_tags_item_name, "field 'mTvTag'");
    view = finder.findRequiredView(source, R.id.community_search_recommend_tags_item_arrow, "field 'mIvArrow'");
    target.mIvArrow = finder.castView(view, R.id.community_search_recommend_tags_item_arrow, "field 'mIvArrow'");
  }

  @Override
  public void unbind(T target) {
    target.mTvTag = null;
    target.mIvArrow = null;
  }
}
