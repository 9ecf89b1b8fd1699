/*
 * Defines a display-only settings row whose sole behaviour is to supply its primary label from the
 * app's string resources.
 */
package com.melsatra.insta360one.ui.setting.settingitem.display;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.ui.setting.settingitem.SettingItemDisplay;

public class SettingItemCameraDisplayMore extends SettingItemDisplay {

    @Override
    public String getPrimaryText() {
        return AirApplication.getInstance().getString(R.string.setting_camera_display_more);
    }
}
