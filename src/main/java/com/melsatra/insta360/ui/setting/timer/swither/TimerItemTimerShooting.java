/*
 * Toggle row for timer shooting, with its title and description read from string resources on each
 * call.
 */
package com.melsatra.insta360.ui.setting.timer.swither;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.ui.setting.timer.SettingItemTimerSwitcher;

public class TimerItemTimerShooting extends SettingItemTimerSwitcher {

    public TimerItemTimerShooting() {
        // Mode 5 is the same triple-click mode value that TimerItemTimeShootingSetting requires
        // before opening its settings screen.
        mMode = 5;
    }

    @Override
    public String getPrimaryText() {
        return FrameworksStringUtils.getInstance().getString(R.string.timer_time_shooting_title);
    }

    @Override
    public String getSecondaryText() {
        return FrameworksStringUtils.getInstance().getString(R.string.timer_timer_shooting_desc);
    }
}
