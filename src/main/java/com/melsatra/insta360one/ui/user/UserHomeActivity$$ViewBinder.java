/*
 * Binds UserHomeActivity's header bar, post list and refresh layout by resource id, and routes
 * header bar clicks to onClickHeaderBar. unbind sets all three fields back to null.
 */
package com.melsatra.insta360one.ui.user;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.ui.view.HeaderBar;

public class UserHomeActivity$$ViewBinder<T extends com.melsatra.insta360one.ui.user.UserHomeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.user_home_headerBar, "field 'mHeaderBar' and method 'onClickHeaderBar'");
    target.mHeaderBar = finder.castView(view, R.id.user_home_headerBar, "field 'mHeaderBar'");
    // The debouncing listener ignores clicks that arrive before its previous click has been
    // handled, so a burst of taps on the header bar triggers onClickHeaderBar once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickHeaderBar();
      }
    });
    view = finder.findRequiredView(source, R.id.user_home_list, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.user_home_list, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.user_home_refresh, "field 'mRefreshLayout'");
    target.mRefreshLayout = finder.castView(view, R.id.user_home_refresh, "field 'mRefreshLayout'");
  }

  @Override public void unbind(T target) {
    target.mHeaderBar = null;
    target.mRecyclerView = null;
    target.mRefreshLayout = null;
  }
}
