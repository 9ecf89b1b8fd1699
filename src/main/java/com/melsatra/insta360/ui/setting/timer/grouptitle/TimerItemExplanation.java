/*
 * Heading row for the explanation group on the timer screen; its text is read from the
 * timer_explanation_title string resource on each call.
 */
package com.melsatra.insta360.ui.setting.timer.grouptitle;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.ui.setting.timer.SettingItemTimerGroupTitle;

public class TimerItemExplanation extends SettingItemTimerGroupTitle {

    @Override
    public String getGroupTitle() {
        return FrameworksStringUtils.getInstance().getString(R.string.timer_explanation_title);
    }
}
