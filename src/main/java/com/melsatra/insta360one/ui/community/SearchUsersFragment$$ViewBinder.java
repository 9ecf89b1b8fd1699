/*
 * Connects SearchUsersFragment to its layout. bind looks up the required recycler view by id and
 * stores it in the fragment's field, and unbind clears that field again.
 */
package com.melsatra.insta360one.ui.community;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class SearchUsersFragment$$ViewBinder<T extends SearchUsersFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.community_search_users_recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.community_search_users_recycler_view, "field 'mRecyclerView'");
  }

  @Override public void unbind(T target) {
    // Clearing the field means the fragment no longer holds the view after unbind.
    target.mRecyclerView = null;
  }
}
