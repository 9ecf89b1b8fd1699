/*
 * Supplies the heading text for the other-settings group in the settings list, looked up from
 * string resources on each call.
 */
package com.melsatra.insta360one.ui.setting.settingitem.grouptitle;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.ui.setting.settingitem.SettingItemGroupTitle;

public class SettingItemOtherSettings extends SettingItemGroupTitle {
    @Override
    public String getGroupTitle() {
        return AirApplication.getInstance().getResources().getString(R.string.other_set);
    }
}
