/*
 * Group heading row for the settings list; getGroupTitle fetches the play-setting group title
 * string through the shared string utility on every call.
 */
package com.melsatra.insta360.ui.setting.settingitem.grouptitle;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.ui.setting.settingitem.SettingItemGroupTitle;

public class SettingItemPlaySettings extends SettingItemGroupTitle {

    @Override
    public String getGroupTitle() {

        return FrameworksStringUtils.getInstance().getString(R.string.setting_group_title_play_setting);
    }
}
