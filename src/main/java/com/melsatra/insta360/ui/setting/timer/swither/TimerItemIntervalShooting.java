/*
 * Toggle row for interval shooting, with its title and description read from string resources on
 * each call.
 */
package com.melsatra.insta360.ui.setting.timer.swither;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.ui.setting.timer.SettingItemTimerSwitcher;

public class TimerItemIntervalShooting extends SettingItemTimerSwitcher {

    public TimerItemIntervalShooting() {
        // Mode 9 is the same triple-click mode value that TimerItemIntervalShootingSetting
        // requires before opening its settings screen.
        mMode = 9;
    }

    @Override
    public String getPrimaryText() {
        return FrameworksStringUtils.getInstance().getString(R.string.timer_interval_shooting_title);
    }

    @Override
    public String getSecondaryText() {
        return FrameworksStringUtils.getInstance().getString(R.string.timer_interval_shooting_desc);
    }
}
