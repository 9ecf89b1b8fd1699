/*
 * Switch row backed directly by the "setting_use_seamless" shared preference, with its title and
 * subtitle taken from string resources. Each toggle stores the new value as it is, with no
 * confirmation, camera call or event.
 */
package com.melsatra.insta360.ui.setting.settingitem.switcher;

import android.widget.CompoundButton;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.ui.setting.SettingFragment;
import com.melsatra.insta360.ui.setting.settingitem.SettingItemSwitcher;

public class SettingItemSeamless extends SettingItemSwitcher {

    @Override
    public String getPrimaryText() {
        return FrameworksStringUtils.getInstance().getString(R.string.settings_seamless);
    }

    @Override
    public String getSecondaryText() {
        return FrameworksStringUtils.getInstance().getString(R.string.settings_seamless_sub);
    }

    @Override
    public boolean isSwitcherOn() {
        // The default of true means the switch shows on until a false value is stored.
        return SharedPreferenceUtils.getBoolean("setting_use_seamless", true);
    }

    @Override
    public void setSwitcherOn(SettingFragment fragment, CompoundButton buttonView, boolean isOn) {
        SharedPreferenceUtils.setBoolean("setting_use_seamless", isOn);
    }

}
