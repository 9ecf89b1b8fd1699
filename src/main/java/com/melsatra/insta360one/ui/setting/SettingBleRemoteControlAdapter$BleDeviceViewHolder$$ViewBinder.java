/*
 * Fills a list row holder's icon and name fields from the inflated row view, and nulls them again
 * on unbind. Each view is found by id through the finder and cast to the field's type, and a
 * missing or mismatched view fails with the quoted field description.
 */
package com.melsatra.insta360one.ui.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class SettingBleRemoteControlAdapter$BleDeviceViewHolder$$ViewBinder<T extends com.melsatra.insta360one.ui.setting.SettingBleRemoteControlAdapter.BleDeviceViewHolder> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ble_remote_device_connected, "field 'mIvConnected'");
    target.mIvConnected = finder.castView(view, R.id.ble_remote_device_connected, "field 'mIvConnected'");
    view = finder.findRequiredView(source, R.id.ble_remote_device_name, "field 'mTvName'");
    target.mTvName = finder.castView(view, R.id.ble_remote_device_name, "field 'mTvName'");
  }

  /**
   * Clearing both fields releases the row's views.
   */
  @Override public void unbind(T target) {
    target.mIvConnected = null;
    target.mTvName = null;
  }
}
