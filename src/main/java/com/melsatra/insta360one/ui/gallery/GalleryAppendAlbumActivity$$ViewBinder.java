/*
 * Binds the album-selection activity to its layout. bind looks up each required view by resource
 * id in the source, casts it, and stores it in the target's public fields. It also attaches
 * debounced click listeners that call the back and complete handlers. unbind clears the three view
 * fields again.
 */
package com.melsatra.insta360one.ui.gallery;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360one.R;

public class GalleryAppendAlbumActivity$$ViewBinder<T extends GalleryAppendAlbumActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView reports the given description if the id is missing from the layout. The
    // string only labels that error and plays no part in the lookup.
    view = finder.findRequiredView(source, R.id.gallery_append_select_refresh_layout, "field 'mRefreshLayout'");
    target.mRefreshLayout = (SwipeRefreshLayout) finder.castView(view, R.id.gallery_append_select_refresh_layout, "field 'mRefreshLayout'");
    view = finder.findRequiredView(source, R.id.gallery_append_select_recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) finder.castView(view, R.id.gallery_append_select_recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.gallery_append_select_tv_title, "field 'mTvTitle'");
    target.mTvTitle = (TextView) finder.castView(view, R.id.gallery_append_select_tv_title, "field 'mTvTitle'");
    view = finder.findRequiredView(source, R.id.gallery_append_select_bar_back_btn, "method 'onClickBackBtn'");
    // ButterKnife's debouncing listener ignores clicks that follow another click too closely, so a
    // double tap does not call the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBackBtn();
      }
    });
    view = finder.findRequiredView(source, R.id.gallery_append_select_tv_complete, "method 'onClickCompleteBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCompleteBtn();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the view fields are cleared; the click listeners stay attached to the views themselves.
    target.mRefreshLayout = null;
    target.mRecyclerView = null;
    target.mTvTitle = null;
  }
}
