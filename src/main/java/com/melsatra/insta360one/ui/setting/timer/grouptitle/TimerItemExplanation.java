/*
 * Heading row for the timer screen's explanation group. getGroupTitle looks its title up from the
 * app resources each time it is called.
 */
package com.melsatra.insta360one.ui.setting.timer.grouptitle;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.ui.setting.timer.SettingItemTimerGroupTitle;

public class TimerItemExplanation extends SettingItemTimerGroupTitle {

    @Override
    public String getGroupTitle() {
        return AirApplication.getInstance().getResources().getString(R.string.timer_explanation_title);
    }
}
