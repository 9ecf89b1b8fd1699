/*
 * Toggle row for mode 9, the same number TimerItemIntervalShootingSetting checks before it enables
 * itself. isSwitcherOn(9) is true and any other number is false, and both texts are read from
 * string resources.
 */
package com.melsatra.insta360one.ui.setting.timer.swither;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.ui.setting.timer.SettingItemTimerSwitcher;

public class TimerItemIntervalShooting extends SettingItemTimerSwitcher {

    public TimerItemIntervalShooting() {
        mMode = 9;
    }

    @Override
    public String getPrimaryText() {
        return AirApplication.getInstance().getResources().getString(R.string.timer_interval_shooting_title);
    }

    @Override
    public String getSecondaryText() {
        return AirApplication.getInstance().getResources().getString(R.string.timer_interval_shooting_desc);
    }
}
