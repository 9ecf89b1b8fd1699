/*
 * Binds a tag header's name and its extra control to the holder's tvHeaderName and btnHeaderExtra
 * fields by id, and clears both on unbind.
 */
package com.melsatra.insta360one.ui.community.viewholder;

import android.view.View;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class SearchTagHeaderViewHolder$$ViewBinder<T extends SearchTagHeaderViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.community_search_tags_header_item_name, "field 'tvHeaderName'");
    target.tvHeaderName = finder.castView(view, R.id.community_search_tags_header_item_name, "field 'tvHeaderName'");
    // The cast type comes from the declared type of btnHeaderExtra, so the view with this id must
    // be assignable to it or bind throws.
    view = finder.findRequiredView(source, R.id.community_search_tags_header_item_extra, "field 'btnHeaderExtra'");
    target.btnHeaderExtra = finder.castView(view, R.id.community_search_tags_header_item_extra, "field 'btnHeaderExtra'");
  }

  @Override
  public void unbind(T target) {
    target.tvHeaderName = null;
    target.btnHeaderExtra = null;
  }
}
