/*
 * Row that opens the interval shooting settings screen, and is active only while the camera's
 * triple-click mode is 9. isEnabled queries the AirCamera singleton on every call, so the row
 * keeps no state of its own and follows the camera's current mode.
 */
package com.melsatra.insta360one.ui.setting.timer.action;

import android.content.Intent;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.camera.AirCamera;
import com.melsatra.insta360one.ui.setting.SettingTimerActivity;
import com.melsatra.insta360one.ui.setting.SettingTimerSettingActivity;
import com.melsatra.insta360one.ui.setting.timer.SettingItemTimerAction;

public class TimerItemIntervalShootingSetting extends SettingItemTimerAction {

    @Override
    public String getPrimaryText() {
        return AirApplication.getInstance().getResources().getString(R.string.timer_interval_shooting_setting_title);
    }

    @Override
    public boolean isEnabled() {
        // 9: interval shooting mode
        return AirCamera.getInstance().getTripleClickMode() == 9;
    }

    @Override
    public void doAction(SettingTimerActivity settingTimerActivity) {
        if (isEnabled()) {
            sLogger.i("interval shooting switcher is on");
            // A tap in any other mode does nothing. Otherwise the settings screen is launched with
            // a timer_type extra, so the rows it builds can tell which timer they are set up for.
            Intent intent = new Intent(settingTimerActivity, SettingTimerSettingActivity.class);
            intent.putExtra("timer_type", SettingTimerSettingActivity.TimerType.interval_shooting_setting);
            settingTimerActivity.startActivity(intent);
        }
    }
}
