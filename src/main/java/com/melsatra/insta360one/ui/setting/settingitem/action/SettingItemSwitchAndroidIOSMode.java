/*
 * Defines the settings row for the mode-switch action. Each tap is first logged for analytics,
 * then the device's Bluetooth LE support and the Bluetooth check are tested before the BLE
 * connection screen is opened.
 */
package com.melsatra.insta360one.ui.setting.settingitem.action;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.analytics.umeng.UmengSettingAnalystic;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.mvp.view.BleConnectActivity;
import com.melsatra.insta360one.ui.main.MainActivity;
import com.melsatra.insta360one.ui.setting.SettingFragment;
import com.melsatra.insta360one.ui.setting.settingitem.SettingItemAction;
import com.melsatra.insta360one.ui.view.toast.AirToast;
import com.melsatra.insta360one.util.SystemUtils;

public class SettingItemSwitchAndroidIOSMode extends SettingItemAction {

    @Override
    public String getPrimaryText() {
        return AirApplication.getInstance().getString(R.string.setting_switch_androi_ios_mode);
    }


    @Override
    public void doAction(SettingFragment fragment) {
        // Analytics is recorded before any check, so taps on devices without BLE, or that fail the
        // Bluetooth check, are counted too.
        UmengSettingAnalystic.settingSwitchMode();
        // Without the BLE system feature, the flow stops after a toast; here the host activity is
        // cast to MainActivity to show it.
        if (!fragment.getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            MainActivity mainActivity = (MainActivity) fragment.getActivity();
            mainActivity.showToast(new AirToast().setInfoText(R.string.toast_not_support_ble));
            return;
        }

        if (SystemUtils.checkBlueTooth(fragment.getActivity())) {
            Intent intent = new Intent(fragment.getActivity(), BleConnectActivity.class);
            // The start-source extra marks this launch as coming from the settings mode switch.
            intent.putExtra("ble_connect_activity_start_activity", BleConnectActivity.BleConnectStartActivity.MainActivitySettingSwitchMode);
            fragment.getActivity().startActivity(intent);
        }

    }
}
