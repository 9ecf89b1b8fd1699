/*
 * Connects a GalleryFragment to its inflated layout. bind looks up each required view by resource
 * id in the given source, casts it to the declared field type and stores it on the fragment. For
 * clickable views it also installs a debouncing listener that calls the matching fragment method.
 * unbind clears the stored view fields again, so bind must run before the fragment touches any of
 * them, and the fragment must not use them after unbind.
 */
package com.melsatra.insta360one.ui.gallery;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360one.R;

public class GalleryFragment$$ViewBinder<T extends com.melsatra.insta360one.ui.gallery.GalleryFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the quoted field or method when the id is absent
    // from the source, so every id listed here must exist in the layout; castView likewise fails
    // when the found view is not a RecyclerView.
    view = (View) finder.findRequiredView(source, R.id.gallery_recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) finder.castView(view, R.id.gallery_recycler_view, "field 'mRecyclerView'");
    view = (View) finder.findRequiredView(source, R.id.gallery_refresh_layout, "field 'mRefreshLayout'");
    target.mRefreshLayout = (SwipeRefreshLayout) finder.castView(view, R.id.gallery_refresh_layout, "field 'mRefreshLayout'");
    // This id serves both a field and a click handler, so the view is looked up once and the same
    // reference receives the listener.
    view = (View) finder.findRequiredView(source, R.id.gallery_select_btn, "field 'mSelectBtn' and method 'onSelectModeClicked'");
    target.mSelectBtn = (ImageView) finder.castView(view, R.id.gallery_select_btn, "field 'mSelectBtn'");
    // The debouncing listener drops repeated taps that arrive before the first one has been
    // handled; the anonymous class holds the fragment, so the view keeps a reference to it through
    // its listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectModeClicked();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.gallery_category_text, "field 'mTvCategory'");
    target.mTvCategory = (TextView) finder.castView(view, R.id.gallery_category_text, "field 'mTvCategory'");
    view = (View) finder.findRequiredView(source, R.id.gallery_category, "field 'mllGalleryCategory' and method 'onCategoryClicked'");
    target.mllGalleryCategory = (LinearLayout) finder.castView(view, R.id.gallery_category, "field 'mllGalleryCategory'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCategoryClicked();
      }
    });
    // The header bar, select bar and bottom bar get fields but no listener here; the fragment only
    // switches their visibility.
    view = (View) finder.findRequiredView(source, R.id.gallery_header_bar, "field 'mHeaderBar'");
    target.mHeaderBar = (RelativeLayout) finder.castView(view, R.id.gallery_header_bar, "field 'mHeaderBar'");
    view = (View) finder.findRequiredView(source, R.id.gallery_select_bar, "field 'mSelectBar'");
    target.mSelectBar = (RelativeLayout) finder.castView(view, R.id.gallery_select_bar, "field 'mSelectBar'");
    view = (View) finder.findRequiredView(source, R.id.gallery_select_bottom, "field 'mSelectBottomView'");
    target.mSelectBottomView = (LinearLayout) finder.castView(view, R.id.gallery_select_bottom, "field 'mSelectBottomView'");
    view = (View) finder.findRequiredView(source, R.id.gallery_select_bottom_share_btn, "field 'mTvShareBtn' and method 'onShareClicked'");
    target.mTvShareBtn = (TextView) finder.castView(view, R.id.gallery_select_bottom_share_btn, "field 'mTvShareBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareClicked();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.gallery_select_bottom_delete_btn, "field 'mTvDeleteBtn' and method 'onDeleteClicked'");
    target.mTvDeleteBtn = (TextView) finder.castView(view, R.id.gallery_select_bottom_delete_btn, "field 'mTvDeleteBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteClicked();
      }
    });
    // The add-folder, close and select-all views get only a click listener and no field, so the
    // fragment cannot reach these views directly.
    view = (View) finder.findRequiredView(source, R.id.gallery_add_folder, "method 'onClickAddFolder'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAddFolder();
      }
    });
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
  }

  @Override
  public void unbind(T target) {
    // Only the ten view fields are cleared; the click listeners set in bind stay attached to their
    // views.
    target.mRecyclerView = null;
    target.mRefreshLayout = null;
    target.mSelectBtn = null;
    target.mTvCategory = null;
    target.mllGalleryCategory = null;
    target.mHeaderBar = null;
    target.mSelectBar = null;
    target.mSelectBottomView = null;
    target.mTvShareBtn = null;
    target.mTvDeleteBtn = null;
  }
}
