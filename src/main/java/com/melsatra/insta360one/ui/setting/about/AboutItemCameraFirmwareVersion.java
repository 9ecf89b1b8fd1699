/*
 * Firmware row of the About screen, showing the connected camera's firmware version, or a connect
 * prompt when the camera isn't ready. Update availability comes from FirmwareVersionUtils.
 */
package com.melsatra.insta360one.ui.setting.about;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.analytics.umeng.UmengSettingAnalystic;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.camera.AirCamera;
import com.melsatra.insta360one.ui.setting.SettingAboutActivity;
import com.melsatra.insta360one.util.FirmwareVersionUtils;

public class AboutItemCameraFirmwareVersion extends AboutItem {

	@Override
	public String getPrimaryText() {
		return AirApplication.getInstance().getString(R.string.firmware_update);
	}

	@Override
	public boolean hasUpdate() {
		return FirmwareVersionUtils.hasLaterFirmwareVersion();
	}

	@Override
	public String getValueText() {
		AirCamera camera = AirCamera.getInstance();
		// When the camera isn't ready, the firmware version isn't read and the connect prompt
		// string is returned.
		return camera.isReady() ?
				camera.getFWVersion() :
				AirApplication.getInstance().getString(R.string.connet_left_text);
	}

	@Override
	public void doAction(SettingAboutActivity activity) {
		// The click depends only on camera readiness, not on hasUpdate, so the dialog opens even
		// when no later version is known. The argument 2 is passed to the activity as it is.
		if (AirCamera.getInstance().isReady()) {
			UmengSettingAnalystic.settingDoFirmwareUpgrade();
			activity.showFirmwareUpgradeDialog(2);
		}
	}
}
