/*
 * Starts gyroscope calibration from settings after checking Bluetooth. doAction logs an analytics
 * event, stops with a toast if the device lacks Bluetooth LE, and offers to open the system
 * Bluetooth settings if the adapter is off. Only with Bluetooth on does it show two confirm
 * dialogs in turn: the start dialog's confirm opens the ready dialog, whose confirm launches
 * BleConnectActivity marked as started for settings gyro calibration. The hosting activity must be
 * a MainActivity, since the toast and dialog steps cast to it.
 */
package com.melsatra.insta360one.ui.setting.settingitem.action;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.analytics.umeng.UmengSettingAnalystic;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.mvp.view.BleConnectActivity;
import com.melsatra.insta360one.ui.main.MainActivity;
import com.melsatra.insta360one.ui.setting.SettingFragment;
import com.melsatra.insta360one.ui.setting.settingitem.SettingItemAction;
import com.melsatra.insta360one.ui.view.dialog.AirComponentConfirmDialog;
import com.melsatra.insta360one.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360one.ui.view.toast.AirToast;

public class SettingItemGyroCalibration extends SettingItemAction {
    @Override
    public String getPrimaryText() {
        return AirApplication.getInstance().getResources().getString(R.string.setting_gyro_calibration_title);
    }

    @Override
    public void doAction(SettingFragment settingFragment) {
        // Analytics is recorded on every tap before any check, so taps that end in the toast or
        // the Bluetooth dialog are counted too.
        UmengSettingAnalystic.settingGyroCalibrationEntered();
        if (!settingFragment.getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            ((MainActivity) settingFragment.getActivity()).showToast(new AirToast().setInfoText(R.string.toast_not_support_ble));
            return;
        }
        // Reached only on devices reporting BLE support, which implies Bluetooth hardware, so
        // getDefaultAdapter is expected to return an adapter.
        BluetoothAdapter blueAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean bleEnable = blueAdapter.isEnabled();
        // With Bluetooth off the flow returns after showing the dialog; the user must tap the row
        // again once Bluetooth is enabled.
        if (!bleEnable) {
            AirComponentConfirmDialog mAirConfirmDialog = new AirComponentConfirmDialog(settingFragment.getActivity());
            mAirConfirmDialog.setTitle(AirApplication.getInstance().getString(R.string.capture_not_open_ble_title))
                    .setOnAirComponentConfirmDialogListener(new AirComponentConfirmDialog.OnAirComponentConfirmDialogListener() {
                        @Override
                        public void onConfirm() {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // A failure to start the settings screen, such as no activity handling
                            // the action, is caught and printed, so the tap cannot crash the app.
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
            return;
        }
        showStartGyroCalibrationDialog((MainActivity) settingFragment.getActivity());
    }

    /**
     * Tag used for both the start and the ready dialog, which are shown one after the other.
     */
    private static final String TAG_DIALOG_GYRO_CALIBRATION_START = "tag_dialog_gyro_calibration_start";

    /**
     * Takes the activity as MainActivity for its support fragment manager and to hand on to the
     * next dialog.
     */
    private void showStartGyroCalibrationDialog(MainActivity activity) {
        AirConfirmDialog airConfirmDialog = new AirConfirmDialog();
        airConfirmDialog.setIcon(R.drawable.all_ic_problem)
                .setTitle(R.string.setting_dialog_start_gyro_calibration_title)
                .setDescription(R.string.setting_dialog_start_gyro_calibration_description)
                .setButtonConfirm(R.string.start)
                .setButtonCancel(R.string.cancel)
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        // The next dialog is shown from the start dialog's confirm callback, so
                        // the two steps always run in that order.
                        showReadyToCalibrationDialog(activity);
                    }

                    @Override
                    public void onCancelClicked() {

                    }
                })
                .show(activity.getSupportFragmentManager(), TAG_DIALOG_GYRO_CALIBRATION_START);
    }

    private void showReadyToCalibrationDialog(MainActivity activity) {
        AirConfirmDialog airConfirmDialog = new AirConfirmDialog();
        airConfirmDialog.setIcon(R.drawable.alert_ic_stitching)
                .setTitle(R.string.setting_dialog_ready_to_gyro_calibration_title)
                .setDescription(R.string.setting_dialog_ready_to_gyro_calibration_description)
                .setButtonConfirm(R.string.next)
                .setButtonCancel(R.string.cancel)
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        // The extra tells BleConnectActivity it was launched from the settings
                        // gyro calibration entry.
                        Intent intent = new Intent(activity, BleConnectActivity.class);
                        intent.putExtra("ble_connect_activity_start_activity",
                                BleConnectActivity.BleConnectStartActivity.MainActivitySettingGyroCalibration);
                        activity.startActivity(intent);
                    }

                    @Override
                    public void onCancelClicked() {

                    }
                })
                .show(activity.getSupportFragmentManager(), TAG_DIALOG_GYRO_CALIBRATION_START);
    }
}
