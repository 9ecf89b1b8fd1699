/*
 * Defines the export watermark toggle, a plain shared-preference boolean that is on by default;
 * the switch value is written straight back with no camera call or update event.
 */
package com.melsatra.insta360one.ui.setting.settingitem.switcher;

import android.widget.CompoundButton;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.ui.setting.SettingFragment;
import com.melsatra.insta360one.ui.setting.settingitem.SettingItemSwitcher;
import com.melsatra.insta360one.util.SharedPreferenceUtils;

public class SettingItemExportWatermark extends SettingItemSwitcher {
    @Override
    public String getPrimaryText() {
        return AirApplication.getInstance().getResources().getString(R.string.settings_watermark);
    }

    @Override
    public String getSecondaryText() {
        return AirApplication.getInstance().getResources().getString(R.string.settings_watermark_desc);
    }

    @Override
    public boolean isSwitcherOn() {
        // An absent key reads as true, so watermarking stays on until the user turns it off.
        return SharedPreferenceUtils.getBoolean("setting_export_watermark", true);
    }

    @Override
    public void setSwitcherOn(SettingFragment fragment, CompoundButton buttonView, boolean isOn) {
        // Stores whatever the switch reports, so the preference matches the switch after each
        // change.
        SharedPreferenceUtils.setBoolean("setting_export_watermark", isOn);
    }
}
