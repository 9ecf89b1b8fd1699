/*
 * A settings row that starts the Android/iOS mode switch over Bluetooth. Each tap logs an
 * analytics event, then shows a toast if the device lacks Bluetooth LE; if
 * SystemUtils.checkBlueTooth passes, it opens the Bluetooth connection screen with an extra naming
 * the mode switch flow as the caller.
 */
package com.melsatra.insta360.ui.setting.settingitem.action;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.melsatra.insta360.R;
import com.melsatra.insta360.analytics.umeng.UmengSettingAnalystic;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.toast.AirToast;
import com.melsatra.insta360.mvp.view.BleConnectActivity;
import com.melsatra.insta360.ui.setting.SettingFragment;
import com.melsatra.insta360.ui.setting.settingitem.SettingItemAction;
import com.melsatra.insta360.util.SystemUtils;

public class SettingItemSwitchAndroidIOSMode extends SettingItemAction {

    @Override
    public String getPrimaryText() {
        return FrameworksStringUtils.getInstance().getString(R.string.setting_switch_androi_ios_mode);
    }

    @Override
    public void doAction(SettingFragment settingFragment) {
        // Logged on every tap, before any capability check, so it counts attempts.
        UmengSettingAnalystic.settingSwitchMode();
        // The cast to FrameworksActivity is needed only for the toast; when checkBlueTooth returns
        // false, nothing further happens here.
        if (!settingFragment.getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            ((FrameworksActivity) settingFragment.getActivity()).showToast(new AirToast().setInfoText(R.string.toast_not_support_ble));
        } else if (SystemUtils.checkBlueTooth(settingFragment.getActivity())) {
            Intent intent = new Intent(settingFragment.getActivity(), BleConnectActivity.class);
            // Tells the connection screen to continue with the mode switch after connecting.
            intent.putExtra("ble_connect_activity_start_activity", BleConnectActivity.BleConnectStartActivity.MainActivitySettingSwitchMode);
            settingFragment.getActivity().startActivity(intent);
        }
    }

}
