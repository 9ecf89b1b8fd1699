/*
 * Static helpers that show the app upgrade, firmware upgrade and camera check dialogs as
 * support-library DialogFragments on a given activity, each under its own fragment tag. The app
 * and firmware helpers first clear the matching notify flag on the shared Groups singleton. For an
 * app upgrade, a string comparison picks between a confirm dialog that opens a Play Store page in
 * a web view and the separate AppUpgradeDialog. The firmware dialog receives its caller's source
 * code through fragment arguments.
 */
package com.melsatra.insta360.ui.view.dialog;

import android.content.Intent;
import android.os.Bundle;

import com.melsatra.insta360.Groups;
import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.model.api.airresult.UpgradeResultData;
import com.melsatra.insta360.model.camera.check.AirCameraCheck;
import com.melsatra.insta360.model.camera.check.AirCameraCheckActivation;
import com.melsatra.insta360.mvp.view.AppUpgradeDialog;
import com.melsatra.insta360.ui.main.WebviewActivity;

public class DialogUtils {

    /**
     * Fragment tags let the FragmentManager tell one kind of shown dialog from another.
     */
    private static final String DIALOG_APP_UPGRADE_GOOGLE = "dialog_app_upgrade_google";
    private static final String DIALOG_APP_UPGRADE_OFFICIAL = "dialog_app_upgrade_official";
    private static final String DIALOG_FIRMWARE_UPGRADE = "dialog_firmware_upgrade";
    private static final String DIALOG_CAMERA_CHECK = "dialog_camera_check";

    public static void showAppUpgradeDialog(FrameworksActivity activity) {
        // Cleared before any dialog is built, whichever branch runs below.
        Groups.getInstance().setAppUpgradeNeedNotify(false);

        if ("".equals("GooglePlay")) {
            showAppUpgradeGoogleDialog(activity);
        } else {
            showAppUpgradeOfficialDialog(activity);
        }
    }

    private static void showAppUpgradeGoogleDialog(final FrameworksActivity activity) {
        // Read once; its forced flag and version fields set the dialog text and what cancel does.
        final UpgradeResultData upgradeResultData = Groups.getInstance().getUpgradeResultData();

        final AirConfirmDialog dialog = new AirConfirmDialog();
        // A forced upgrade makes cancel read as quit and sets no check box. An optional one puts
        // the version in the title and the release notes in the body, and shows an unchecked check
        // box.
        if (upgradeResultData.forced) {
            dialog
                    .setButtonCancel(R.string.quit_app)
                    .setTitle(R.string.app_upgrade_title)
                    .setDescription(R.string.app_down_fail);
        } else {
            dialog
                    .setButtonCancel(R.string.cancel)
                    .setTitle(FrameworksStringUtils.getInstance().getString(R.string.find_app_version, "v" + upgradeResultData.version))
                    .setDescription(upgradeResultData.cNNote)
                    .setCheckBoxVisible(true)
                    .setCheckBoxChecked(false);
        }
        dialog
                .setIcon(R.drawable.all_ic_problem)
                .setButtonConfirm(R.string.to_google_update)
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        // The store page opens in the app's own WebviewActivity, started from the
                        // application instance rather than the activity.
                        Intent intent = new Intent(activity, WebviewActivity.class);
                        intent.putExtra("webview_page_url", "https://play.google.com/store/apps/details?id=com.melsatra.insta360one");
                        FrameworksApplication.getInstance().startActivity(intent);
                    }

                    @Override
                    public void onCancelClicked() {
                        // On a forced upgrade, cancelling kills the app.
                        if (upgradeResultData.forced) {
                            FrameworksApplication.getInstance().killApp();
                        }

                        // Check box is checked, save version name in SharedPreference
                        if (dialog.isCheckBoxChecked()) {
                            // Stores versionName, not the version field used in the title.
                            SharedPreferenceUtils.setString("app_not_prompt_version_name", upgradeResultData.versionName);
                        }
                    }
                });

        dialog.show(activity.getSupportFragmentManager(), DIALOG_APP_UPGRADE_GOOGLE);
    }

    private static void showAppUpgradeOfficialDialog(FrameworksActivity activity) {
        AppUpgradeDialog dialog = new AppUpgradeDialog();
        dialog.show(activity.getSupportFragmentManager(), DIALOG_APP_UPGRADE_OFFICIAL);
    }

    /**
     * from goes into the dialog's arguments under firmware_update_dialog_from; arguments are kept
     * when the fragment is recreated.
     */
    public static void showFirmwareUpgradeDialog(FrameworksActivity activity, int from) {
        Groups.getInstance().setFirmwareUpgradeNeedNotify(false);

        FirmwareUpgradeDialog dialog = new FirmwareUpgradeDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("firmware_update_dialog_from", from);
        dialog.setArguments(bundle);
        dialog.show(activity.getSupportFragmentManager(), DIALOG_FIRMWARE_UPGRADE);
    }

    /**
     * A null activity or item does nothing; only an AirCameraCheckActivation failure shows a
     * dialog, and other check types are ignored.
     */
    public static void showCameraCheckActivationDialog(FrameworksActivity context, AirCameraCheck failedItem) {
        if (context == null || failedItem == null) {
            return;
        }

        if (failedItem instanceof AirCameraCheckActivation) {
            // Activation
            new AirCameraCheckActivationDialog().show(context.getSupportFragmentManager(), DIALOG_CAMERA_CHECK);
        }
    }
}
