/*
 * Toggle row for bullet time, with its title and description read from string resources on each
 * call.
 */
package com.melsatra.insta360.ui.setting.timer.swither;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.ui.setting.timer.SettingItemTimerSwitcher;

public class TimerItemBulletTime extends SettingItemTimerSwitcher {

    public TimerItemBulletTime() {
        // Sets the inherited mode, so isSwitcherOn returns true only when passed 7.
        mMode = 7;
    }

    @Override
    public String getPrimaryText() {
        return FrameworksStringUtils.getInstance().getString(R.string.timer_bullet_time_title);
    }

    @Override
    public String getSecondaryText() {
        return FrameworksStringUtils.getInstance().getString(R.string.timer_bullet_time_desc);
    }

}
