/*
 * Connects SinglePostListActivity to its layout. bind finds the post list, its pull-to-refresh
 * container and the header bar by id, casts each to its field's type and assigns it. unbind sets
 * all three fields back to null.
 */
package com.melsatra.insta360one.ui.community;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.ui.view.HeaderBar;

public class SinglePostListActivity$$ViewBinder<T extends SinglePostListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, so a layout missing one of these ids fails at bind time instead of
    // leaving a null field.
    view = finder.findRequiredView(source, R.id.community_post_list, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.community_post_list, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.community_post_list_refresh_layout, "field 'mRefreshLayout'");
    target.mRefreshLayout = finder.castView(view, R.id.community_post_list_refresh_layout, "field 'mRefreshLayout'");
    view = finder.findRequiredView(source, R.id.community_post_list_headerBar, "field 'mHeaderBar'");
    target.mHeaderBar = finder.castView(view, R.id.community_post_list_headerBar, "field 'mHeaderBar'");
  }

  /**
   * After unbind the activity holds none of the three views.
   */
  @Override public void unbind(T target) {
    target.mRecyclerView = null;
    target.mRefreshLayout = null;
    target.mHeaderBar = null;
  }
}
