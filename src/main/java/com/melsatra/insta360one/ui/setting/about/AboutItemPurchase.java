/*
 * Purchase row with a trailing image. A click records an analytics event and then hands the About
 * activity to SystemUtils to open the purchase link.
 */
package com.melsatra.insta360one.ui.setting.about;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.analytics.umeng.UmengSettingAnalystic;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.ui.setting.SettingAboutActivity;
import com.melsatra.insta360one.util.SystemUtils;

public class AboutItemPurchase extends AboutItem {

	@Override
	public String getPrimaryText() {
		return AirApplication.getInstance().getString(R.string.buy);
	}

	@Override
	public boolean hasAfterImage() {
		return true;
	}

	@Override
	public void doAction(SettingAboutActivity activity) {
		// The event is logged before the link is opened, so it is recorded even if opening throws.
		UmengSettingAnalystic.settingPurchase();
		SystemUtils.openPurchaseLink(activity);
	}
}
