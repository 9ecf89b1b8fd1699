/*
 * Toggle row for mode 7: the constructor stores 7 in mMode, so isSwitcherOn(7) is true and any
 * other number is false. The title and description strings are read from resources on each call.
 */
package com.melsatra.insta360one.ui.setting.timer.swither;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.ui.setting.timer.SettingItemTimerSwitcher;

public class TimerItemBulletTime extends SettingItemTimerSwitcher {

    public TimerItemBulletTime() {
        mMode = 7;
    }

    @Override
    public String getPrimaryText() {
        return AirApplication.getInstance().getResources().getString(R.string.timer_bullet_time_title);
    }

    @Override
    public String getSecondaryText() {
        return AirApplication.getInstance().getResources().getString(R.string.timer_bullet_time_desc);
    }
}
