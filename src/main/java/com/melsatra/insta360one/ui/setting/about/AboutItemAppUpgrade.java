/*
 * App-update row that shows the installed version name as its value and reports an update when
 * AppVersionUtils knows of a later app version.
 */
package com.melsatra.insta360one.ui.setting.about;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.analytics.umeng.UmengSettingAnalystic;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.ui.setting.SettingAboutActivity;
import com.melsatra.insta360one.util.AppVersionUtils;
import com.melsatra.insta360one.util.SystemUtils;

public class AboutItemAppUpgrade extends AboutItem {

	@Override
	public String getPrimaryText() {
		return AirApplication.getInstance().getString(R.string.app_update);
	}

	@Override
	public boolean hasUpdate() {
		return AppVersionUtils.hasLaterAppVersion();
	}

	@Override
	public String getValueText() {
		return SystemUtils.getAppVersionName();
	}

	@Override
	public void doAction(SettingAboutActivity activity) {
		// The analytics event and upgrade dialog fire only when a later version exists. Otherwise
		// the click is ignored.
		if (hasUpdate()) {
			UmengSettingAnalystic.settingDoAppUpgrade();
			activity.showAppUpgradeDialog();
		}
	}
}
