/*
 * Switch row backed directly by the "setting_export_watermark" shared preference, with its title
 * and description taken from string resources. Reads default to true when the key was never
 * written. Each toggle stores the new value without any dialog, camera call or event.
 */
package com.melsatra.insta360.ui.setting.settingitem.switcher;

import android.widget.CompoundButton;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.ui.setting.SettingFragment;
import com.melsatra.insta360.ui.setting.settingitem.SettingItemSwitcher;

public class SettingItemExportWatermark extends SettingItemSwitcher {

    @Override
    public String getPrimaryText() {
        return FrameworksStringUtils.getInstance().getString(R.string.settings_watermark);
    }

    @Override
    public String getSecondaryText() {
        return FrameworksStringUtils.getInstance().getString(R.string.settings_watermark_desc);
    }

    @Override
    public boolean isSwitcherOn() {
        // Because the default is true, the switch shows on until the user turns it off.
        return SharedPreferenceUtils.getBoolean("setting_export_watermark", true);
    }

    @Override
    public void setSwitcherOn(SettingFragment fragment, CompoundButton buttonView, boolean isOn) {
        SharedPreferenceUtils.setBoolean("setting_export_watermark", isOn);
    }

}
