/*
 * Supplies the heading text for one group in the timer settings list by reading a string resource
 * through the application singleton's resources.
 */
package com.melsatra.insta360one.ui.setting.timersetting.grouptitle;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.ui.setting.timersetting.SettingItemTimerSettingGroupTitle;

public class SettingItemTimerSettingTitle extends SettingItemTimerSettingGroupTitle {

    @Override
    public String getGroupTitle() {
        return AirApplication.getInstance().getResources().getString(R.string.timer_setting_title_title);
    }
}
