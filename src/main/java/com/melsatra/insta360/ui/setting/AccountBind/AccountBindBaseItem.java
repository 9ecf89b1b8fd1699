/*
 * Defines one row of the account-binding settings screen: subclasses supply the label and value
 * text, react to a tap through bind, and pass login activity results on to their platform.
 * showUnbindDialog shows a confirm dialog and calls the subclass's unbind only when the user
 * confirms, passing the same event id and activity; cancelling does nothing.
 */
package com.melsatra.insta360.ui.setting.AccountBind;

import android.content.Intent;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360.ui.setting.SettingAccountBindActivity;

public abstract class AccountBindBaseItem {

    /**
     * Fragment tag under which the confirm dialog is added to the activity's support fragment
     * manager.
     */
    private static final String TAG_UNBIND_DIALOG = "tag_unbind_dialog";

    protected static Logger sLogger = Logger.getLogger(AccountBindBaseItem.class);

    public abstract String getPrimaryText();

    public abstract String getValueText();

    /**
     * Subclasses backed by a platform check the bind state here and either offer to unbind or
     * start a new bind.
     */
    public abstract void bind(SettingAccountBindActivity activity);

    /**
     * Reached from the confirm button of showUnbindDialog, with the event id and activity that
     * were given to that dialog.
     */
    protected abstract void unbind(final int eventId, final SettingAccountBindActivity activity);

    /**
     * Receives requestCode, resultCode and data from the activity so a platform can finish a login
     * it started.
     */
    public abstract void onLoginResult(int requestCode, int resultCode, Intent data);

    /**
     * accountName and title are formatted into the description string in that order.
     */
    protected void showUnbindDialog(final int eventId, final SettingAccountBindActivity activity, String accountName, String title) {
        final AirConfirmDialog dialog = new AirConfirmDialog();
        dialog.setIcon(R.drawable.all_ic_problem)
               .setTitle(FrameworksStringUtils.getInstance().getString(R.string.cancel_authorization))
               .setDescription(FrameworksStringUtils.getInstance().getString(R.string.cancel_authorization_desc, accountName, title))
               .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                   @Override
                   public void onConfirmClicked() {
                       unbind(eventId, activity);
                   }

                   @Override
                   public void onCancelClicked() {

                   }
               })
               .show(activity.getSupportFragmentManager(), TAG_UNBIND_DIALOG);
    }

}
