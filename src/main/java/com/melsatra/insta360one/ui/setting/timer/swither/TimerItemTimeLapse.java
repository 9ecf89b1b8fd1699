/*
 * Toggle row for mode 8, the same number TimerItemTimeLapseSetting checks before it enables
 * itself. isSwitcherOn(8) is true and any other number is false, and both texts come from string
 * resources.
 */
package com.melsatra.insta360one.ui.setting.timer.swither;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.ui.setting.timer.SettingItemTimerSwitcher;

public class TimerItemTimeLapse extends SettingItemTimerSwitcher {

    public TimerItemTimeLapse() {
        mMode = 8;
    }

    @Override
    public String getPrimaryText() {
        return AirApplication.getInstance().getString(R.string.timer_time_lapse_title);
    }

    @Override
    public String getSecondaryText() {
        return AirApplication.getInstance().getString(R.string.timer_time_lapse_desc);
    }
}
