/*
 * Facebook row of the account-binding screen, handing all account state and actions to the
 * AccountBindFacebookPlatform singleton. Construction starts profile loading with the activity's
 * init-profile event id. A click on the row opens the base unbind confirmation when the account is
 * already bound. Otherwise it logs an analytics event and starts binding. Activity results are
 * passed to the platform through onLoginResult unchanged.
 */
package com.melsatra.insta360one.ui.setting.AccountBind;

import android.content.Intent;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.analytics.umeng.UmengSettingAnalystic;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.setting.AccountBindFacebookPlatform;
import com.melsatra.insta360one.ui.setting.SettingAccountBindActivity;

public class AccountBindFacebookItem extends AccountBindBaseItem {

	public AccountBindFacebookItem(SettingAccountBindActivity activity) {
		activity.getInitProfileEventId();
		// Each construction of this item issues another initProfile call on the shared platform
		// instance.
		AccountBindFacebookPlatform.getInstance().initProfile(activity.getInitProfileEventId());
	}

	@Override
	public String getPrimaryText() {
		return AirApplication.getInstance().getString(R.string.facebook_title);
	}

	@Override
	public String getValueText() {
		// A null account name is the unbound case and shows the unbind label. Any non-null name is
		// shown as it is.
		return AccountBindFacebookPlatform.getInstance().getAccountName() == null ? AirApplication.getInstance().getString(R.string.unbind) : AccountBindFacebookPlatform.getInstance().getAccountName();
	}

	@Override
	public void bind(SettingAccountBindActivity activity) {
		// The same bind event id is used for the isBind check and for the bind, or the
		// dialog-driven unbind, that follows.
		int eventId = activity.getBindEventId();
		if (AccountBindFacebookPlatform.getInstance().isBind(eventId)) {
			showUnbindDialog(eventId, activity, AccountBindFacebookPlatform.getInstance().getAccountName(), AirApplication.getInstance().getString(R.string.facebook_title));
		} else {
			// Analytics are recorded only on the bind path, not when the unbind dialog opens.
			UmengSettingAnalystic.settingBindFbAccount();
			AccountBindFacebookPlatform.getInstance().bind(eventId, activity);
		}
	}

	@Override
	protected void unbind(int eventId, SettingAccountBindActivity activity) {
		AccountBindFacebookPlatform.getInstance().unbind(eventId, activity);
	}

	@Override
	public void onLoginResult(int requestCode, int resultCode, Intent data) {
		AccountBindFacebookPlatform.getInstance().onLoginResult(requestCode, resultCode, data);
	}
}
