/*
 * Binds the four views of the timeline privacy fragment by id into recyclerView, emptyLayout,
 * loadingLayout and tvMsg, and sets no click handlers. findRequiredView fails when an id is
 * missing from the layout, and unbind nulls all four fields.
 */
package com.melsatra.insta360one.ui.share.shareto;

import android.view.View;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class TimeLineFragment$$ViewBinder<T extends com.melsatra.insta360one.ui.share.shareto.TimeLineFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.list, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.empty_layout, "field 'emptyLayout'");
    target.emptyLayout = finder.castView(view, R.id.empty_layout, "field 'emptyLayout'");
    view = finder.findRequiredView(source, R.id.share_to_loading, "field 'loadingLayout'");
    target.loadingLayout = finder.castView(view, R.id.share_to_loading, "field 'loadingLayout'");
    view = finder.findRequiredView(source, R.id.empty_msg, "field 'tvMsg'");
    target.tvMsg = finder.castView(view, R.id.empty_msg, "field 'tvMsg'");
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
    target.emptyLayout = null;
    target.loadingLayout = null;
    target.tvMsg = null;
  }
}
