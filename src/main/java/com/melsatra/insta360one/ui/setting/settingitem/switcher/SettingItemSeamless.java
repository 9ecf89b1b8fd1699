/*
 * Defines the seamless settings toggle, a shared-preference boolean keyed setting_use_seamless
 * that reads as true when the key has never been written.
 */
package com.melsatra.insta360one.ui.setting.settingitem.switcher;

import android.widget.CompoundButton;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.ui.setting.SettingFragment;
import com.melsatra.insta360one.ui.setting.settingitem.SettingItemSwitcher;
import com.melsatra.insta360one.util.SharedPreferenceUtils;

public class SettingItemSeamless extends SettingItemSwitcher {
    @Override
    public String getPrimaryText() {
        return AirApplication.getInstance().getResources().getString(R.string.settings_seamless);
    }

    @Override
    public String getSecondaryText() {
        return AirApplication.getInstance().getResources().getString(R.string.settings_seamless_sub);
    }

    @Override
    public boolean isSwitcherOn() {
        return SharedPreferenceUtils.getBoolean("setting_use_seamless", true);
    }

    @Override
    public void setSwitcherOn(SettingFragment fragment, CompoundButton buttonView, boolean isOn) {
        // Written directly with the switch value; unlike the camera-backed toggles, no
        // confirmation, camera call or update event follows.
        SharedPreferenceUtils.setBoolean("setting_use_seamless", isOn);
    }
}
