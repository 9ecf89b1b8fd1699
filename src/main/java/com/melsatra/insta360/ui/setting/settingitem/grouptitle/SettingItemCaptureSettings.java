/*
 * Group heading row for the settings list; the heading is read from the shooting_set string
 * resource through the shared string utility on every call.
 */
package com.melsatra.insta360.ui.setting.settingitem.grouptitle;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.ui.setting.settingitem.SettingItemGroupTitle;

public class SettingItemCaptureSettings extends SettingItemGroupTitle {

    @Override
    public String getGroupTitle() {
        return FrameworksStringUtils.getInstance().getString(R.string.shooting_set);
    }
}
