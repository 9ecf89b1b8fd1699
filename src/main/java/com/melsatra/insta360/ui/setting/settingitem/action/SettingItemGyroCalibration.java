/*
 * Guides the user into gyroscope calibration through a chain of checks and dialogs. A tap logs an
 * analytics event, shows a toast if the device lacks Bluetooth LE, offers to open the system
 * Bluetooth settings if Bluetooth is off, and otherwise shows a start dialog. Confirming that
 * dialog shows a preparation dialog, and confirming the second starts the Bluetooth connection
 * screen with an extra naming this calibration flow as the caller.
 */
package com.melsatra.insta360.ui.setting.settingitem.action;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.melsatra.insta360.R;
import com.melsatra.insta360.analytics.umeng.UmengSettingAnalystic;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.dialog.AirComponentConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.AirToast;
import com.melsatra.insta360.mvp.view.BleConnectActivity;
import com.melsatra.insta360.ui.setting.SettingFragment;
import com.melsatra.insta360.ui.setting.settingitem.SettingItemAction;

public class SettingItemGyroCalibration extends SettingItemAction {

    /**
     * Both calibration dialogs are shown under this one tag; the second is shown from the first
     * dialog's confirm callback.
     */
    private static final String TAG_DIALOG_GYRO_CALIBRATION_START = "tag_dialog_gyro_calibration_start";

    @Override
    public String getPrimaryText() {
        return FrameworksStringUtils.getInstance().getString(R.string.setting_gyro_calibration_title);
    }

    @Override
    public void doAction(SettingFragment settingFragment) {
        // Logged on every tap, before the capability and Bluetooth checks, so it counts attempts
        // rather than completed calibrations.
        UmengSettingAnalystic.settingGyroCalibrationEntered();
        // Devices without the Bluetooth LE feature only get a toast; the cast requires the host
        // activity to be a FrameworksActivity.
        if (!settingFragment.getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            ((FrameworksActivity) settingFragment.getActivity()).showToast(new AirToast().setInfoText(R.string.toast_not_support_ble));
        } else {
            BluetoothAdapter blueAdapter = BluetoothAdapter.getDefaultAdapter();
            // When Bluetooth is off, the flow stops at a dialog; calibration is not resumed after
            // the user turns Bluetooth on, so they must tap the row again.
            if (!blueAdapter.isEnabled()) {
                AirComponentConfirmDialog dialog = new AirComponentConfirmDialog(settingFragment.getActivity());
                dialog.setTitle(FrameworksStringUtils.getInstance().getString(R.string.capture_not_open_ble_title))
                        .setOnAirComponentConfirmDialogListener(new AirComponentConfirmDialog.OnAirComponentConfirmDialogListener() {
                            @Override
                            public void onConfirm() {
                                // Opens the system Bluetooth settings page in a new task.
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // Any exception from launching, such as no activity handling the
                                // settings action, is printed and ignored, leaving the user on the
                                // current screen.
                                try {
                                    settingFragment.getActivity().startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onCancel() {

                            }
                        }).showDialog();
            } else {
                // Only reached when Bluetooth LE is supported and the adapter is enabled.
                showStartGyroCalibrationDialog((FrameworksActivity) settingFragment.getActivity());
            }
        }
    }

    /**
     * First step of the flow: an informational start dialog whose confirm button leads to the
     * preparation dialog and whose cancel button ends the flow.
     */
    private void showStartGyroCalibrationDialog(final FrameworksActivity activity) {
        AirConfirmDialog gyroCalibrationDialog = new AirConfirmDialog();
        gyroCalibrationDialog
                .setIcon(R.drawable.all_ic_problem)
                .setTitle(R.string.setting_dialog_start_gyro_calibration_title)
                .setDescription(R.string.setting_dialog_start_gyro_calibration_description)
                .setButtonConfirm(R.string.start)
                .setButtonCancel(R.string.cancel)
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        showReadyToCalibrationDialog(activity);
                    }

                    @Override
                    public void onCancelClicked() {
                    }
                })
                .show(activity.getSupportFragmentManager(), TAG_DIALOG_GYRO_CALIBRATION_START);
    }

    /**
     * Second step: a preparation dialog whose "next" button launches the Bluetooth connection
     * screen; cancelling ends the flow with nothing started.
     */
    private void showReadyToCalibrationDialog(final FrameworksActivity activity) {
        AirConfirmDialog readyToCalibrationDialog = new AirConfirmDialog();
        readyToCalibrationDialog
                .setIcon(R.drawable.alert_ic_stitching)
                .setTitle(R.string.setting_dialog_ready_to_gyro_calibration_title)
                .setDescription(R.string.setting_dialog_ready_to_gyro_calibration_description)
                .setButtonConfirm(R.string.next)
                .setButtonCancel(R.string.cancel)
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        Intent intent = new Intent(activity, BleConnectActivity.class);
                        // Tells the connection screen which flow started it, so it can continue
                        // with gyro calibration after connecting.
                        intent.putExtra("ble_connect_activity_start_activity", BleConnectActivity.BleConnectStartActivity.MainActivitySettingGyroCalibration);
                        activity.startActivity(intent);
                    }

                    @Override
                    public void onCancelClicked() {
                    }
                })
                .show(activity.getSupportFragmentManager(), TAG_DIALOG_GYRO_CALIBRATION_START);
    }

}
