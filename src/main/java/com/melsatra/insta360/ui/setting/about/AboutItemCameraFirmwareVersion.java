/*
 * Shows the firmware version of the connected camera, or a not-connected string while the
 * AirCamera singleton is not ready, and flags an update when FirmwareVersionUtils reports a later
 * firmware.
 */
package com.melsatra.insta360.ui.setting.about;

import com.melsatra.insta360.R;
import com.melsatra.insta360.analytics.umeng.UmengSettingAnalystic;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.model.camera.AirCamera;
import com.melsatra.insta360.ui.setting.SettingAboutActivity;
import com.melsatra.insta360.ui.view.dialog.DialogUtils;
import com.melsatra.insta360.ui.view.dialog.FirmwareUpgradeDialog;
import com.melsatra.insta360.util.FirmwareVersionUtils;

public class AboutItemCameraFirmwareVersion extends AboutItem {

    @Override
    public String getPrimaryText() {
        return FrameworksStringUtils.getInstance().getString(R.string.firmware_update);
    }

    @Override
    public boolean hasUpdate() {
        return FirmwareVersionUtils.hasLaterFirmwareVersion();
    }

    @Override
    public String getValueText() {
        AirCamera camera = AirCamera.getInstance();
        // The version is read only when the camera is ready; otherwise the connect string resource
        // stands in its place.
        return !camera.isReady() ? FrameworksStringUtils.getInstance().getString(R.string.connet_left_text) : camera.getFWVersion();
    }

    @Override
    public void doAction(SettingAboutActivity activity) {
        // Unlike the app upgrade row, this tests camera readiness rather than hasUpdate, so the
        // dialog also opens when no later firmware is known, and nothing happens while the camera
        // is disconnected.
        if (AirCamera.getInstance().isReady()) {
            UmengSettingAnalystic.settingDoFirmwareUpgrade();
            DialogUtils.showFirmwareUpgradeDialog(activity, FirmwareUpgradeDialog.FIRMWARE_UPDATE_DIALOG_FROM_ABOUT);
        }
    }
}
