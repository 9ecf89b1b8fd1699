/*
 * Finds the notification screen's refresh layout and list and stores them on the activity. It also
 * attaches a debounced click listener to the header bar that calls onClickHeaderBar. The header
 * bar itself is never stored, so unbinding clears only the two fields.
 */
package com.melsatra.insta360one.ui.user;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360one.R;

// Generated code from Butter Knife. Do not modify!
public class NotificationActivity$$ViewBinder<T extends NotificationActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.user_notification_refresh, "field 'mRefreshLayout'");
    target.mRefreshLayout = finder.castView(view, R.id.user_notification_refresh, "field 'mRefreshLayout'");
    view = finder.findRequiredView(source, R.id.user_notification_list, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.user_notification_list, "field 'mRecyclerView'");
    // The header bar view is looked up only to attach the listener. If it is missing, binding
    // fails with the method name in the error message.
    view = finder.findRequiredView(source, R.id.user_notification_header_bar, "method 'onClickHeaderBar'");
    // DebouncingOnClickListener filters out rapid repeat clicks before forwarding to doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickHeaderBar();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mRefreshLayout = null;
    target.mRecyclerView = null;
  }
}
