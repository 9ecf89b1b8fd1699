/*
 * Switch row that shows on only when both the system auto-rotate setting and the
 * "setting_screen_reverse" preference are on; the preference defaults to true. Every toggle stores
 * the preference. Turning the switch on while system auto-rotate is off also opens a dialog
 * through the Groups singleton.
 */
package com.melsatra.insta360.ui.setting.settingitem.switcher;

import android.widget.CompoundButton;

import com.melsatra.insta360.Groups;
import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.ui.setting.SettingFragment;
import com.melsatra.insta360.ui.setting.settingitem.SettingItemSwitcher;
import com.melsatra.insta360.util.SystemUtils;

public class SettingItemScreenReverse extends SettingItemSwitcher {

    @Override
    public String getPrimaryText() {
        return FrameworksStringUtils.getInstance().getString(R.string.screen_reverse);
    }

    @Override
    public boolean isSwitcherOn() {
        // When system auto-rotate is off, the switch reads off even if the preference stores true.
        return SystemUtils.isSettingAutoRotateON() && SharedPreferenceUtils.getBoolean("setting_screen_reverse", true);
    }

    @Override
    public void setSwitcherOn(SettingFragment fragment, CompoundButton buttonView, boolean isOn) {
        SharedPreferenceUtils.setBoolean("setting_screen_reverse", isOn);
        // The preference is saved before this check, so the user's choice is kept even while the
        // system setting blocks it.
        if (isOn && !SystemUtils.isSettingAutoRotateON()) {
            Groups.getInstance().showScreenReverseDialog(fragment.getActivity());
        }
    }

}
