/*
 * Supplies the label for a display-type settings row by looking up the primary text through the
 * shared string utility each time it is asked for.
 */
package com.melsatra.insta360.ui.setting.settingitem.display;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.ui.setting.settingitem.SettingItemDisplay;

public class SettingItemCameraDisplayMore extends SettingItemDisplay {

    @Override
    public String getPrimaryText() {
        return FrameworksStringUtils.getInstance().getString(R.string.setting_camera_display_more);
    }

}
