/*
 * Connects TagActivity to its layout. bind assigns the post list, refresh layout and header bar
 * fields, and wires clicks on the header bar to onClickHeaderBar and on the floating post button
 * to onClickPost. unbind clears only the three fields; the click listeners stay on the views.
 */
package com.melsatra.insta360one.ui.community;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.ui.view.HeaderBar;

public class TagActivity$$ViewBinder<T extends TagActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tag_post_list, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.tag_post_list, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.tag_refresh_layout, "field 'mRefreshLayout'");
    target.mRefreshLayout = finder.castView(view, R.id.tag_refresh_layout, "field 'mRefreshLayout'");
    view = finder.findRequiredView(source, R.id.tag_header_bar, "field 'mHeaderBar' and method 'onClickHeaderBar'");
    target.mHeaderBar = finder.castView(view, R.id.tag_header_bar, "field 'mHeaderBar'");
    // DebouncingOnClickListener drops clicks that follow one another too quickly, so a double tap
    // runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickHeaderBar();
      }
    });
    // The floating button is looked up only to attach its listener; the activity keeps no field
    // for it.
    view = finder.findRequiredView(source, R.id.floating_post, "method 'onClickPost'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPost();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
    target.mRefreshLayout = null;
    target.mHeaderBar = null;
  }
}
