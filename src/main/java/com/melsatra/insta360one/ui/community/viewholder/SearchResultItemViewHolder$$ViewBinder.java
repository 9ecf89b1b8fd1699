/*
 * Binds a search-result row's ImageView and LinearLayout to the holder's mIvTag and mLlTag by id,
 * and clears both on unbind.
 */
package com.melsatra.insta360one.ui.community.viewholder;

import android.view.View;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class SearchResultItemViewHolder$$ViewBinder<T extends SearchResultItemViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.community_search_result_item_image, "field 'mIvTag'");
    target.mIvTag = finder.castView(view, R.id.community_search_result_item_image, "field 'mIvTag'");
    // This id must resolve to a LinearLayout, because castView checks it against the field type
    // and throws on a mismatch.
    view = finder.findRequiredView(source, R.id.community_search_result_item_layout, "field 'mLlTag'");
    target.mLlTag = finder.castView(view, R.id.community_search_result_item_layout, "field 'mLlTag'");
  }

  @Override
  public void unbind(T target) {
    target.mIvTag = null;
    target.mLlTag = null;
  }
}
