/*
 * Supplies the heading for the camera-operation group of the settings list, fetched from the app's
 * string resources on each call.
 */
package com.melsatra.insta360one.ui.setting.settingitem.grouptitle;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.ui.setting.settingitem.SettingItemGroupTitle;

public class SettingItemCameraOperationSettings extends SettingItemGroupTitle {
    @Override
    public String getGroupTitle() {
        return AirApplication.getInstance().getResources().getString(R.string.setting_camera_operation_title);
    }
}
