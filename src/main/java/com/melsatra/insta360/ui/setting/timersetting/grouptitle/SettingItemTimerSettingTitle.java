/*
 * Supplies the localized heading for the timer setting group by overriding the parent's title hook
 * with a string fetched through the shared string utility.
 */
package com.melsatra.insta360.ui.setting.timersetting.grouptitle;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.ui.setting.timersetting.SettingItemTimerSettingGroupTitle;

public class SettingItemTimerSettingTitle extends SettingItemTimerSettingGroupTitle {

    @Override
    public String getGroupTitle() {
        return FrameworksStringUtils.getInstance().getString(R.string.timer_setting_title_title);
    }

}
