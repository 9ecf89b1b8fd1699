/*
 * A settings row for the timer with a title and a description line; tapping it opens the timer
 * settings screen through an explicit intent from the host activity of the settings fragment.
 */
package com.melsatra.insta360.ui.setting.settingitem.action;

import android.content.Intent;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.ui.setting.SettingFragment;
import com.melsatra.insta360.ui.setting.SettingTimerActivity;
import com.melsatra.insta360.ui.setting.settingitem.SettingItemAction;

public class SettingItemTimer extends SettingItemAction {

    @Override
    public String getPrimaryText() {
        return FrameworksStringUtils.getInstance().getString(R.string.setting_timer_title);
    }

    @Override
    public String getSecondaryText() {
        // The secondary text is a fixed localized description and does not show the current timer
        // value.
        return FrameworksStringUtils.getInstance().getString(R.string.setting_timer_description);
    }

    @Override
    public void doAction(SettingFragment settingFragment) {
        Intent intent = new Intent(settingFragment.getActivity(), SettingTimerActivity.class);
        settingFragment.getActivity().startActivity(intent);
    }

}
