/*
 * Connects SearchDirsDisplayActivity to its inflated layout. bind looks up each required view by
 * id from source, stores five of them in the activity's view fields and attaches debounced click
 * listeners that forward to the activity's handlers. unbind clears those five fields again. bind
 * has to run before the activity reads any of the bound fields.
 */
package com.melsatra.insta360one.ui.gallery;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360one.R;

public class SearchDirsDisplayActivity$$ViewBinder<T extends SearchDirsDisplayActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the layout, and the description string
    // names the field and method for that failure. The header bar is the only view that is both
    // stored in a field and given a click handler.
    view = (View) finder.findRequiredView(source, R.id.gallery_search_headerBar, "field 'mHeaderBar' and method 'onHeaderBarClick'");
    target.mHeaderBar = finder.castView(view, R.id.gallery_search_headerBar, "field 'mHeaderBar'");
    // DebouncingOnClickListener filters rapid repeated clicks, so each burst of taps reaches the
    // handler through doClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHeaderBarClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.gallery_recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.gallery_recycler_view, "field 'mRecyclerView'");
    view = (View) finder.findRequiredView(source, R.id.gallery_refresh_layout, "field 'mRefreshLayout'");
    target.mRefreshLayout = finder.castView(view, R.id.gallery_refresh_layout, "field 'mRefreshLayout'");
    view = (View) finder.findRequiredView(source, R.id.gallery_select_bar, "field 'mSelectBar'");
    target.mSelectBar = finder.castView(view, R.id.gallery_select_bar, "field 'mSelectBar'");
    view = (View) finder.findRequiredView(source, R.id.gallery_select_bottom, "field 'mSelectBottomView'");
    target.mSelectBottomView = finder.castView(view, R.id.gallery_select_bottom, "field 'mSelectBottomView'");
    // The close, select-all, share and delete buttons are looked up only to attach listeners. They
    // are not stored, so unbind has nothing to clear for them.
    view = (View) finder.findRequiredView(source, R.id.gallery_select_bar_close_btn, "method 'onSelectCloseClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectCloseClicked();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.gallery_select_select_all_btn, "method 'onSelectAllClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectAllClicked();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.gallery_select_bottom_share_btn, "method 'onShareClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareClicked();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.gallery_select_bottom_delete_btn, "method 'onDeleteClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteClicked();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mHeaderBar = null;
    target.mRecyclerView = null;
    target.mRefreshLayout = null;
    target.mSelectBar = null;
    target.mSelectBottomView = null;
  }
}
