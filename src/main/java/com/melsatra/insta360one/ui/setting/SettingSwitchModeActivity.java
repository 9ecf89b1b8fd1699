/*
 * Lets the user switch the connected camera between adoption systems 0 and 1 through a chain of
 * confirm dialogs on the AirCameraBle singleton. If the firmware check fails, only an upgrade
 * dialog is shown; confirming it disconnects and closes the screen. Otherwise the activity
 * registers itself as the adoption-system callback, reads the current mode and offers the other
 * one. Confirming sets the new mode and shows a success dialog whose confirm reboots the camera,
 * and the reboot result in onRebootResult disconnects and opens MainActivity. A BLE disconnect
 * event also closes the screen, and onDestroy unregisters the callback.
 */
package com.melsatra.insta360one.ui.setting;

import android.content.Intent;
import android.os.Bundle;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.analytics.umeng.UmengSettingAnalystic;
import com.melsatra.insta360one.event.AirCameraBleStatusChangeEvent;
import com.melsatra.insta360one.model.camera.AirCameraBle;
import com.melsatra.insta360one.ui.base.BaseActivity;
import com.melsatra.insta360one.ui.base.LayoutId;
import com.melsatra.insta360one.ui.main.MainActivity;
import com.melsatra.insta360one.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360one.util.FirmwareVersionUtils;
import com.melsatra.insta360one.util.SharedPreferenceUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@LayoutId(R.layout.activity_setting_switch_mode)
public class SettingSwitchModeActivity extends BaseActivity implements AirCameraBle.IAirCameraBleAdoptionSystemCallback {

    private static final String TAG_DIALOG_SWITCH_MODE = "tag_dialog_switch_mode";
    private static final String TAG_DIALOG_SWITCH_MODE_SUCCESS = "tag_dialog_switch_mode_success";
    private static final String TAG_DIALOG_FIRMWARE_UPGRADE = "tag_dialog_firmware_upgrade";
    private static final String TAG_DIALOG_CHARGE = "tag_dialog_charge";

    /**
     * Adoption system read once in initData and never updated after the switch, so the success
     * dialog keys off the pre-switch value.
     */
    private int mMode;
    /**
     * Kept as a field so showSwitchModeSuccessDialog can dismiss the choice dialog before showing
     * the next one.
     */
    private AirConfirmDialog mSwitchModeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the callback so the singleton holds no reference to this activity after it is
        // destroyed.
        AirCameraBle.getInstance().setAirCameraBleAdoptionSystemCallback(null);
    }

    private void initData() {
        // The check runs before the callback is registered, so on the upgrade path this activity
        // never receives onRebootResult.
        if (FirmwareVersionUtils.isNeedUpgradeFirmwareToSwitchMode()) {
            showFirmwareUpgradeDialog();
        } else {
            AirCameraBle.getInstance().setAirCameraBleAdoptionSystemCallback(this);
            mMode = AirCameraBle.getInstance().getAdoptionSystem();
            // Offer switching to the other adoption system
            switch (mMode) {
                // Any mode other than 0 or 1 leaves mMode set but shows no dialog at all.
                case 0:
                    showSwitchModeDialog(1);
                    break;
                case 1:
                    showSwitchModeDialog(0);
                    break;
            }
        }
    }

    private void showSwitchModeDialog(final int toSwitchMode) {
        mSwitchModeDialog = new AirConfirmDialog();
        mSwitchModeDialog
                .setIcon(R.drawable.alert_ic_switchmode)
                .setButtonCancel(R.string.cancel)
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        // The success dialog is shown right after setAdoptionSystem returns,
                        // without waiting for any result from the camera.
                        UmengSettingAnalystic.switchModeClickSwitchBtn(toSwitchMode);
                        AirCameraBle.getInstance().setAdoptionSystem(toSwitchMode);
                        showSwitchModeSuccessDialog();
                    }

                    @Override
                    public void onCancelClicked() {
                        // Cancelling drops the BLE connection before closing, the same exit the
                        // firmware dialog uses.
                        AirCameraBle.getInstance().disconnectDevice();
                        finish();
                    }
                });
        // Target 1 takes the Android strings and any other target takes the iOS ones; each title
        // and confirm label is a format string filled with the platform name.
        if (toSwitchMode == 1) {
            mSwitchModeDialog
                    .setDescription(R.string.setting_dialog_switch_mode_android_description)
                    .setTitle(getString(R.string.setting_dialog_switch_mode_title, getString(R.string.setting_dialog_switch_mode_android)))
                    .setButtonConfirm(getString(R.string.setting_dialog_switch_mode_confirm, getString(R.string.setting_dialog_switch_mode_android)));
        } else {
            mSwitchModeDialog
                    .setDescription(R.string.setting_dialog_switch_mode_ios_description)
                    .setTitle(getString(R.string.setting_dialog_switch_mode_title, getString(R.string.setting_dialog_switch_mode_ios)))
                    .setButtonConfirm(getString(R.string.setting_dialog_switch_mode_confirm, getString(R.string.setting_dialog_switch_mode_ios)));
        }
        mSwitchModeDialog.show(getSupportFragmentManager(), TAG_DIALOG_SWITCH_MODE);
    }

    private void showFirmwareUpgradeDialog() {
        UmengSettingAnalystic.switchModeNeedUpgradeFirmware();
        new AirConfirmDialog()
                .setIcon(R.drawable.all_ic_problem)
                .setTitle(R.string.setting_dialog_switch_mode_firmware_upgrade_title)
                .setDescription(R.string.setting_dialog_switch_mode_firmware_upgrade_description)
                .setCancelBtnVisible(false)
                .setButtonConfirm(R.string.setting_dialog_switch_mode_firmware_upgrade_confrim)
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        AirCameraBle.getInstance().disconnectDevice();
                        finish();
                    }

                    @Override
                    public void onCancelClicked() {

                    }
                })
                .show(getSupportFragmentManager(), TAG_DIALOG_FIRMWARE_UPGRADE);
    }

    /**
     * Reports mMode, which is still the old system, e.g. 0 when the user just switched to 1.
     */
    private void showSwitchModeSuccessDialog() {
        UmengSettingAnalystic.switchModeSwitchSuccess(mMode);
        // Null only if this runs without showSwitchModeDialog having run first.
        if (mSwitchModeDialog != null) {
            mSwitchModeDialog.dismiss();
        }
        AirConfirmDialog switchModeSuccessDialog = new AirConfirmDialog();
        switchModeSuccessDialog
                .setIcon(R.drawable.all_ic_success)
                .setTitle(R.string.setting_dialog_switch_mode_success_title);
        // mMode is the pre-switch value, so 0 (switched to 1, the Android-titled dialog) picks the
        // Android description and 1 picks the iOS one, matching the new target.
        switch (mMode) {
            case 0:
                switchModeSuccessDialog.setDescription(R.string.setting_dialog_switch_mode_success_description_android);
                break;
            case 1:
                switchModeSuccessDialog.setDescription(R.string.setting_dialog_switch_mode_success_description_ios);
                break;
        }
        switchModeSuccessDialog
                .setCancelBtnVisible(false)
                .setButtonConfirm(R.string.sure)
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        // The history flag is stored before the reboot request; the reboot's
                        // outcome arrives later through onRebootResult.
                        SharedPreferenceUtils.setBoolean("capture_camera_connected_in_history", true);
                        AirCameraBle.getInstance().reboot();
                    }

                    @Override
                    public void onCancelClicked() {

                    }
                })
                .show(getSupportFragmentManager(), TAG_DIALOG_SWITCH_MODE_SUCCESS);
    }

    @Override
    public void onRebootResult(int error) {
        // The error code is only logged; the disconnect and navigation below run whatever its
        // value.
        sLogger.d("onRebootResult error code: " + error);
        AirCameraBle.getInstance().disconnectDevice();
        Intent intent = new Intent(this, MainActivity.class);
        // The extras ask MainActivity to open on the Gallery tab and then start the capture
        // screen.
        intent.putExtra("main_activity_switch_to_tab", MainActivity.SwitchToTab.Gallery);
        intent.putExtra("main_activity_start_activity", MainActivity.StartActivity.Capture);
        startActivity(intent);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCameraBleStatusChangeEvent(AirCameraBleStatusChangeEvent event) {
        switch (event.getEventId()) {
            // Event -114 closes the screen only when it has no error and the camera is reported
            // DISCONNECTED; other events are ignored.
            case -114:
                if (event.getErrorCode() == 0
                        && AirCameraBle.getInstance().getCameraBleStatus() == AirCameraBle.CameraBleStatus.DISCONNECTED) {
                    finish();
                }
                break;
        }
    }
}
