/*
 * Row that opens SettingTimerSettingActivity for the interval shooting parameters, passing
 * TimerType.interval_shooting_setting under the "timer_type" extra. The row counts as enabled only
 * while the camera's triple-click mode is 9, the same number TimerItemIntervalShooting stores as
 * its mode.
 */
package com.melsatra.insta360.ui.setting.timer.action;

import android.content.Intent;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.model.camera.AirCamera;
import com.melsatra.insta360.ui.setting.SettingTimerActivity;
import com.melsatra.insta360.ui.setting.SettingTimerSettingActivity;
import com.melsatra.insta360.ui.setting.timer.SettingItemTimerAction;

public class TimerItemIntervalShootingSetting extends SettingItemTimerAction {

    @Override
    public String getPrimaryText() {
        return FrameworksStringUtils.getInstance().getString(R.string.timer_interval_shooting_setting_title);
    }

    @Override
    public boolean isEnabled() {
        // Reads the camera state on each call, so the row follows mode changes without being
        // rebuilt.
        return AirCamera.getInstance().getTripleClickMode() == 9;
    }

    @Override
    public void doAction(SettingTimerActivity activity) {
        // A tap while the mode is not 9 does nothing: nothing is logged and no screen opens.
        if(isEnabled()) {
            sLogger.i("interval shooting switcher is on");
            Intent intent = new Intent(activity, SettingTimerSettingActivity.class);
            intent.putExtra("timer_type", SettingTimerSettingActivity.TimerType.interval_shooting_setting);
            activity.startActivity(intent);
        }
    }
}
