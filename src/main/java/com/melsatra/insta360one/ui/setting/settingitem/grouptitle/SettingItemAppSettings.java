/*
 * Supplies the heading text for the app-settings group in the settings list, looked up from string
 * resources on each call.
 */
package com.melsatra.insta360one.ui.setting.settingitem.grouptitle;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.ui.setting.settingitem.SettingItemGroupTitle;

public class SettingItemAppSettings extends SettingItemGroupTitle {
    @Override
    public String getGroupTitle() {
        return AirApplication.getInstance().getResources().getString(R.string.app_set);
    }
}
