/*
 * Group heading row for the settings list; each call to getGroupTitle fetches the camera operation
 * title string from resources through the shared string utility.
 */
package com.melsatra.insta360.ui.setting.settingitem.grouptitle;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.ui.setting.settingitem.SettingItemGroupTitle;

public class SettingItemCameraOperationSettings extends SettingItemGroupTitle {

    @Override
    public String getGroupTitle() {

        return FrameworksStringUtils.getInstance().getString(R.string.setting_camera_operation_title);
    }
}
