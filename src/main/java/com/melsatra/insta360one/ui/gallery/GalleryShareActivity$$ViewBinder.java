/*
 * Binds GalleryShareActivity's header bar, recycler view, refresh layout, select bar and bottom
 * view by resource id. Each view is cast and stored in the activity's package-visible fields. A
 * debounced listener on the header bar forwards the clicked view to onHeaderBarClick, and unbind
 * nulls all five fields.
 */
package com.melsatra.insta360one.ui.gallery;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.ui.view.HeaderBar;

public class GalleryShareActivity$$ViewBinder<T extends GalleryShareActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description names both the field and the method because one view serves both. The cast
    // that follows uses only the field part.
    view = finder.findRequiredView(source, R.id.gallery_search_headerBar, "field 'mHeaderBar' and method 'onHeaderBarClick'");
    target.mHeaderBar = (HeaderBar) finder.castView(view, R.id.gallery_search_headerBar, "field 'mHeaderBar'");
    // view still holds the header bar here, so the listener goes on the same view just stored in
    // mHeaderBar.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHeaderBarClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.gallery_recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) finder.castView(view, R.id.gallery_recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.gallery_refresh_layout, "field 'mRefreshLayout'");
    target.mRefreshLayout = (SwipeRefreshLayout) finder.castView(view, R.id.gallery_refresh_layout, "field 'mRefreshLayout'");
    view = finder.findRequiredView(source, R.id.gallery_select_bar, "field 'mSelectBar'");
    target.mSelectBar = (RelativeLayout) finder.castView(view, R.id.gallery_select_bar, "field 'mSelectBar'");
    view = finder.findRequiredView(source, R.id.gallery_select_bottom, "field 'mSelectBottomView'");
    target.mSelectBottomView = (LinearLayout) finder.castView(view, R.id.gallery_select_bottom, "field 'mSelectBottomView'");
  }

  @Override
  public void unbind(T target) {
    // Only the fields are cleared; the header bar keeps its click listener.
    target.mHeaderBar = null;
    target.mRecyclerView = null;
    target.mRefreshLayout = null;
    target.mSelectBar = null;
    target.mSelectBottomView = null;
  }
}
