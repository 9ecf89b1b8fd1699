/*
 * Binds the three views that BleConnectActivity declares with @Bind, looking each one up by
 * resource id, and clears them again on unbind.
 */
package com.melsatra.insta360one.mvp.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.ui.view.HeaderBar;

public class BleConnectActivity$$ViewBinder<T extends com.melsatra.insta360one.mvp.view.BleConnectActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.ble_headerBar, "field 'mHeaderBar'");
    target.mHeaderBar = (HeaderBar) finder.castView(view, R.id.ble_headerBar, "field 'mHeaderBar'");
    view = (View) finder.findRequiredView(source, R.id.ble_list, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) finder.castView(view, R.id.ble_list, "field 'mRecyclerView'");
    view = (View) finder.findRequiredView(source, R.id.ble_not_found_tv_link, "field 'mTvNotFoundLink'");
    target.mTvNotFoundLink = (TextView) finder.castView(view, R.id.ble_not_found_tv_link, "field 'mTvNotFoundLink'");
  }

  @Override
  public void unbind(T target) {
    target.mHeaderBar = null;
    target.mRecyclerView = null;
    target.mTvNotFoundLink = null;
  }
}
