/*
 * Binds a history-tag row's name and delete control to mTvHistoryName and mBtnDelete by id, and
 * nulls both on unbind.
 */
package com.melsatra.insta360one.ui.community.viewholder;

import android.view.View;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class SearchTagHistoryViewHolder$$ViewBinder<T extends SearchTagHistoryViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.community_search_tags_history_item_name, "field 'mTvHistoryName'");
    target.mTvHistoryName = finder.castView(view, R.id.community_search_tags_history_item_name, "field 'mTvHistoryName'");
    // Runs after the name lookup, so a missing close id throws with mTvHistoryName already
    // assigned; the field string in each call names the field in that exception's message.
    view = finder.findRequiredView(source, R.id.community_search_tags_history_item_close, "field 'mBtnDelete'");
    target.mBtnDelete = finder.castView(view, R.id.community_search_tags_history_item_close, "field 'mBtnDelete'");
  }

  @Override
  public void unbind(T target) {
    target.mTvHistoryName = null;
    target.mBtnDelete = null;
  }
}
