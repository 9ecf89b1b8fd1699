/*
 * YouTube row of the account-binding screen, giving its title and a fixed unbind label that
 * doesn't consult any platform state. Its bind, unbind and login-result handlers take no action in
 * this class.
 */
package com.melsatra.insta360one.ui.setting.AccountBind;

import android.content.Intent;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.ui.setting.SettingAccountBindActivity;

public class AccountBindYoutubeItem extends AccountBindBaseItem{
	@Override
	public String getPrimaryText() {
		return AirApplication.getInstance().getString(R.string.youtube);
	}

	@Override
	public String getValueText() {
		// Constant regardless of account state, so this row's value text never changes.
		return AirApplication.getInstance().getString(R.string.unbind);
	}

	@Override
	public void bind(SettingAccountBindActivity activity) {

	}

	@Override
	protected void unbind(int eventId, SettingAccountBindActivity activity) {

	}

	@Override
	public void onLoginResult(int requestCode, int resultCode, Intent data) {

	}
}
