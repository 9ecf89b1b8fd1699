/*
 * Group heading row for the settings list; the heading text is resolved from the app_set string
 * resource through the shared string utility on every call.
 */
package com.melsatra.insta360.ui.setting.settingitem.grouptitle;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.ui.setting.settingitem.SettingItemGroupTitle;

public class SettingItemAppSettings extends SettingItemGroupTitle {

    @Override
    public String getGroupTitle() {

        return FrameworksStringUtils.getInstance().getString(R.string.app_set);
    }
}
