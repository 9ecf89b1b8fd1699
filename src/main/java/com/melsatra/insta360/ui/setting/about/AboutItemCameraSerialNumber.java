/*
 * Shows the camera serial number while AirCamera is ready and the not-connected string otherwise;
 * a tap does nothing.
 */
package com.melsatra.insta360.ui.setting.about;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.model.camera.AirCamera;
import com.melsatra.insta360.ui.setting.SettingAboutActivity;

public class AboutItemCameraSerialNumber extends AboutItem {

    @Override
    public String getPrimaryText() {
        return FrameworksStringUtils.getInstance().getString(R.string.serial_title);
    }

    @Override
    public String getValueText() {
        // Readiness is checked on every call, so the value follows the connection state at the
        // time it is read.
        return AirCamera.getInstance().isReady() ? AirCamera.getInstance().getSerial() : FrameworksStringUtils.getInstance().getString(R.string.connet_left_text);
    }

    @Override
    public void doAction(SettingAboutActivity activity) {

    }
}
