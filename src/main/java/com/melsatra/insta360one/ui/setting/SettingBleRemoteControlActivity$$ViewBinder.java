/*
 * Copies three views from the remote-control screen's layout into the activity's bound fields, and
 * clears them again on unbind. Each lookup goes through the finder, which resolves the id against
 * the source object and, under ButterKnife's contract, fails with the quoted field description if
 * the view is missing or of the wrong type.
 */
package com.melsatra.insta360one.ui.setting;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.ui.view.HeaderBar;

public class SettingBleRemoteControlActivity$$ViewBinder<T extends com.melsatra.insta360one.ui.setting.SettingBleRemoteControlActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ble_remote_headerBar, "field 'mHeaderBar'");
    target.mHeaderBar = finder.castView(view, R.id.ble_remote_headerBar, "field 'mHeaderBar'");
    view = finder.findRequiredView(source, R.id.ble_remote_list, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.ble_remote_list, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.ble_not_found_tv, "field 'mTvBleNotFound'");
    target.mTvBleNotFound = finder.castView(view, R.id.ble_not_found_tv, "field 'mTvBleNotFound'");
  }

  /**
   * Nulling the fields drops the activity's references to its views once binding ends.
   */
  @Override public void unbind(T target) {
    target.mHeaderBar = null;
    target.mRecyclerView = null;
    target.mTvBleNotFound = null;
  }
}
