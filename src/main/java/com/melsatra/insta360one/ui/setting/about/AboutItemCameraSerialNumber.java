/*
 * Serial-number row that reads the serial from the camera singleton when it is ready, or shows the
 * connect prompt otherwise. Clicking it takes no action.
 */
package com.melsatra.insta360one.ui.setting.about;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.camera.AirCamera;
import com.melsatra.insta360one.ui.setting.SettingAboutActivity;

public class AboutItemCameraSerialNumber extends AboutItem {

	@Override
	public String getPrimaryText() {
		return AirApplication.getInstance().getString(R.string.serial_title);
	}

	@Override
	public String getValueText() {
		// Readiness is checked on every call, so the value reflects the camera state at the moment
		// of the call.
		return AirCamera.getInstance().isReady() ?
				AirCamera.getInstance().getSerial() :
				AirApplication.getInstance().getString(R.string.connet_left_text);
	}

	@Override
	public void doAction(SettingAboutActivity activity) {

	}
}
