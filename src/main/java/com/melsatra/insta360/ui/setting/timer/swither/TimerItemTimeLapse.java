/*
 * Toggle row for time lapse, with its title and description read from string resources on each
 * call.
 */
package com.melsatra.insta360.ui.setting.timer.swither;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.ui.setting.timer.SettingItemTimerSwitcher;

public class TimerItemTimeLapse extends SettingItemTimerSwitcher {

    public TimerItemTimeLapse() {
        // Mode 8 is the same triple-click mode value that TimerItemTimeLapseSetting requires
        // before opening its settings screen.
        mMode = 8;
    }

    @Override
    public String getPrimaryText() {
        return FrameworksStringUtils.getInstance().getString(R.string.timer_time_lapse_title);
    }

    @Override
    public String getSecondaryText() {
        return FrameworksStringUtils.getInstance().getString(R.string.timer_time_lapse_desc);
    }

}
