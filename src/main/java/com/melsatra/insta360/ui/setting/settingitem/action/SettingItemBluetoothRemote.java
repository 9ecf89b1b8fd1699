/*
 * A settings row labelled with the Bluetooth remote title; tapping it opens the remote control
 * settings screen through an explicit intent from the fragment's host activity.
 */
package com.melsatra.insta360.ui.setting.settingitem.action;

import android.content.Intent;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.ui.setting.SettingBleRemoteControlActivity;
import com.melsatra.insta360.ui.setting.SettingFragment;
import com.melsatra.insta360.ui.setting.settingitem.SettingItemAction;

public class SettingItemBluetoothRemote extends SettingItemAction {

    @Override
    public String getPrimaryText() {
        return FrameworksStringUtils.getInstance().getString(R.string.setting_bluetooth_remote_title);
    }

    @Override
    public void doAction(SettingFragment settingFragment) {
        // No extras are passed, so the remote control screen starts in its default state every
        // time.
        Intent intent = new Intent(settingFragment.getActivity(), SettingBleRemoteControlActivity.class);
        settingFragment.getActivity().startActivity(intent);
    }

}
