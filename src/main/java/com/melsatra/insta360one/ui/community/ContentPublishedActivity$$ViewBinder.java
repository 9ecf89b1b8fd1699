/*
 * Looks up ContentPublishedActivity's header bar, refresh layout and recycler view, casts each
 * into its field, and routes header bar clicks to onClickHeaderBar through a debouncing listener.
 * unbind clears the three fields.
 */
package com.melsatra.insta360one.ui.community;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360one.R;

public class ContentPublishedActivity$$ViewBinder<T extends ContentPublishedActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The header bar view is both stored in mHeaderBar and given the click listener. The message
    // names both uses so a missing view reports both.
    view = finder.findRequiredView(source, R.id.community_content_published_header_bar, "field 'mHeaderBar' and method 'onClickHeaderBar'");
    target.mHeaderBar = finder.castView(view, R.id.community_content_published_header_bar, "field 'mHeaderBar'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickHeaderBar();
      }
    });
    view = finder.findRequiredView(source, R.id.community_content_published_refresh_layout, "field 'mRefreshLayout'");
    target.mRefreshLayout = finder.castView(view, R.id.community_content_published_refresh_layout, "field 'mRefreshLayout'");
    view = finder.findRequiredView(source, R.id.community_content_published_recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.community_content_published_recycler_view, "field 'mRecyclerView'");
  }

  @Override
  public void unbind(T target) {
    target.mHeaderBar = null;
    target.mRefreshLayout = null;
    target.mRecyclerView = null;
  }
}
