/*
 * Weibo row of the account-binding screen, handing account state and actions to the
 * AccountBindWeiboPlatform singleton. A click checks binding with the activity's bind event id.
 * When bound, it opens the base unbind confirmation; otherwise it records an analytics event and
 * starts binding. Login results forwarded from the activity reach the platform unchanged.
 */
package com.melsatra.insta360one.ui.setting.AccountBind;

import android.content.Intent;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.analytics.umeng.UmengSettingAnalystic;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.setting.AccountBindWeiboPlatform;
import com.melsatra.insta360one.ui.setting.SettingAccountBindActivity;

public class AccountBindWeiboItem extends AccountBindBaseItem {

	@Override
	public String getPrimaryText() {
		return AirApplication.getInstance().getString(R.string.weibo_title);
	}

	@Override
	public String getValueText() {
		// A null account name means unbound and shows the unbind label instead.
		return AccountBindWeiboPlatform.getInstance().getAccountName() == null ? AirApplication.getInstance().getString(R.string.unbind) : AccountBindWeiboPlatform.getInstance().getAccountName();
	}

	@Override
	public void bind(SettingAccountBindActivity activity) {
		int eventId = activity.getBindEventId();
		// The isBind check and the following bind or unbind share one event id.
		if (AccountBindWeiboPlatform.getInstance().isBind(eventId)) {
			showUnbindDialog(eventId, activity, AccountBindWeiboPlatform.getInstance().getAccountName(), AirApplication.getInstance().getString(R.string.weibo_title));
		} else {
			UmengSettingAnalystic.settingBindWeiboAccount();
			AccountBindWeiboPlatform.getInstance().bind(eventId, activity);
		}
	}

	@Override
	protected void unbind(int eventId, SettingAccountBindActivity activity) {
		AccountBindWeiboPlatform.getInstance().unbind(eventId, activity);
	}

	@Override
	public void onLoginResult(int requestCode, int resultCode, Intent data) {
		AccountBindWeiboPlatform.getInstance().onLoginResult(requestCode, resultCode, data);
	}
}
