/*
 * Defines the screen reverse toggle. Its shown state combines the stored preference with the
 * system auto-rotate setting, and switching it on while auto-rotate is off asks the host activity
 * to show its prompt dialog.
 */
package com.melsatra.insta360one.ui.setting.settingitem.switcher;

import android.widget.CompoundButton;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.ui.main.MainActivity;
import com.melsatra.insta360one.ui.setting.SettingFragment;
import com.melsatra.insta360one.ui.setting.settingitem.SettingItemSwitcher;
import com.melsatra.insta360one.util.SharedPreferenceUtils;
import com.melsatra.insta360one.util.SystemUtils;

public class SettingItemScreenReverse extends SettingItemSwitcher {
    @Override
    public String getPrimaryText() {
        return AirApplication.getInstance().getResources().getString(R.string.screen_reverse);
    }

    @Override
    public boolean isSwitcherOn() {
        // 系统自动转屏开启时才算打开
        return SystemUtils.isSettingAutoRotateON() && SharedPreferenceUtils.getBoolean("setting_screen_reverse", true);
    }

    @Override
    public void setSwitcherOn(SettingFragment fragment, CompoundButton buttonView, boolean isOn) {
        // Saved before the auto-rotate check, so a true value persists and the switch reads as on
        // once system auto-rotate is enabled.
        SharedPreferenceUtils.setBoolean("setting_screen_reverse", isOn);
        // 弹窗提示开启系统自动转屏
        if (isOn && !SystemUtils.isSettingAutoRotateON()) {
            MainActivity mainActivity = (MainActivity) fragment.getActivity();
            mainActivity.showScreenReverseDialog();
        }
    }
}
