/*
 * Toggle row for mode 5, the same number TimerItemTimeShootingSetting checks before it enables
 * itself. isSwitcherOn(5) is true and any other number is false, and both texts come from string
 * resources.
 */
package com.melsatra.insta360one.ui.setting.timer.swither;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.ui.setting.timer.SettingItemTimerSwitcher;

public class TimerItemTimerShooting extends SettingItemTimerSwitcher {

    public TimerItemTimerShooting() {
        mMode = 5;
    }

    @Override
    public String getPrimaryText() {
        return AirApplication.getInstance().getResources().getString(R.string.timer_time_shooting_title);
    }

    @Override
    public String getSecondaryText() {
        return AirApplication.getInstance().getResources().getString(R.string.timer_timer_shooting_desc);
    }
}
