/*
 * Shared base for one row of the account-binding settings screen. Subclasses supply the row's
 * label and value text, start binding, receive login results and perform the unbind. The base
 * class adds a confirmation dialog so that, within this class, an unbind is only issued after the
 * user confirms. Confirming calls back into the subclass's unbind with the same event id and
 * activity that were given to showUnbindDialog.
 */
package com.melsatra.insta360one.ui.setting.AccountBind;

import android.content.Intent;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.ui.setting.SettingAccountBindActivity;
import com.melsatra.insta360one.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360one.util.Logger;

public abstract class AccountBindBaseItem {
	protected static Logger sLogger = Logger.getLogger(AccountBindBaseItem.class);
	/**
	 * Fragment tag under which the confirmation dialog is shown in the activity's support fragment
	 * manager.
	 */
	private static final String TAG_UNBIND_DIALOG = "tag_unbind_dialog";

	public abstract String getPrimaryText();
	public abstract void bind(SettingAccountBindActivity activity);
	public abstract void onLoginResult(int requestCode, int resultCode, Intent data);
	public abstract String getValueText();
	/**
	 * Within this class it is only called from the confirm button of the dialog opened by
	 * showUnbindDialog.
	 */
	protected abstract void unbind(int eventId, SettingAccountBindActivity activity);

	/**
	 * accountName and platForm fill the description string's two format arguments, in that order.
	 */
	protected void showUnbindDialog(final int eventId, final SettingAccountBindActivity activity, String accountName, String platForm) {
		AirConfirmDialog dialog = new AirConfirmDialog();
		dialog.setIcon(R.drawable.all_ic_problem)
				.setTitle(AirApplication.getInstance().getString(R.string.cancel_authorization))
				.setDescription(AirApplication.getInstance().getString(R.string.cancel_authorization_desc, accountName, platForm))
				.setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
					@Override
					public void onConfirmClicked() {
						unbind(eventId, activity);
					}

					// Cancelling issues no callback to this item, so the account stays bound.
					@Override
					public void onCancelClicked() {

					}
				})
				.show(activity.getSupportFragmentManager(), TAG_UNBIND_DIALOG);
	}
}
