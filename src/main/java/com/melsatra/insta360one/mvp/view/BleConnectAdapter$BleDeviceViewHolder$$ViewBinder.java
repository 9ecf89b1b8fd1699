/*
 * Looks up the connection-status icon and the device-name view of a BleDeviceViewHolder by id and
 * stores them in its fields. A missing view fails with a message naming the field. unbind clears
 * both fields, leaving the views as they are.
 */
package com.melsatra.insta360one.mvp.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class BleConnectAdapter$BleDeviceViewHolder$$ViewBinder<T extends BleConnectAdapter.BleDeviceViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.ble_device_connected, "field 'mIvConnected'");
        target.mIvConnected = finder.castView(view, R.id.ble_device_connected, "field 'mIvConnected'");
        view = finder.findRequiredView(source, R.id.ble_device_name, "field 'mTvName'");
        target.mTvName = finder.castView(view, R.id.ble_device_name, "field 'mTvName'");
    }

    @Override
    public void unbind(T target) {
        target.mIvConnected = null;
        target.mTvName = null;
    }
}
