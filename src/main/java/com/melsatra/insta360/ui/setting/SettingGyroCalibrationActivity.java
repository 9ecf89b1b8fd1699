/*
 * Runs a gyro calibration on the camera over BLE and keeps the user on this screen until it ends.
 * onCreate starts calibration, registers this activity as the calibration callback and shows a
 * progress dialog with no buttons. Back presses are ignored, so the screen closes only through one
 * of three paths. On a zero result the progress dialog gives way to a success dialog whose confirm
 * disconnects and finishes. A non-zero result disconnects, posts the code as an
 * AirGyroCalibrationEvent and finishes. A BLE disconnect event also finishes, posting -14018
 * unless the success dialog was already confirmed.
 */
package com.melsatra.insta360.ui.setting;

import android.os.Bundle;

import com.melsatra.insta360.R;
import com.melsatra.insta360.analytics.umeng.UmengSettingAnalystic;
import com.melsatra.insta360.event.AirCameraBleStatusChangeEvent;
import com.melsatra.insta360.event.AirGyroCalibrationEvent;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360.model.camera.AirCameraBle;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingGyroCalibrationActivity extends FrameworksActivity implements AirCameraBle.IAirCameraBleCalibrateGyroCallback {

    /**
     * Fragment-manager tags for the two dialogs this screen shows.
     */
    private static final String TAG_DIALOG_RUN_GYRO_CALIBRATION = "tag_dialog_run_gyro_calibration";
    private static final String TAG_DIALOG_SUCCESS_GYRO_CALIBRATION = "tag_dialog_success_gyro_calibration";

    /**
     * Kept so the success path can dismiss the progress dialog before showing the success dialog.
     */
    private AirConfirmDialog mRunGyroCalibrationDialog;
    // Cleared once the success dialog is confirmed, so the following BLE disconnect
    // is not reported as a failed calibration (-14018)
    private boolean mIsShowGyroFailToast = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_gyro_calibration);
        initData();
    }

    @Override
    protected void onDestroy() {
        // The callback is cleared so the BLE singleton no longer holds or calls into this finished
        // activity.
        super.onDestroy();
        AirCameraBle.getInstance().setAirCameraBleCalibrateGyroCallback(null);
    }

    @Override
    public void onBackPressed() {
        // disable
    }

    private void initData() {
        // Calibration is started first and the callback registered right after; both use the same
        // singleton instance.
        AirCameraBle.getInstance().calibrateGyro();
        AirCameraBle.getInstance().setAirCameraBleCalibrateGyroCallback(this);
        showRunGyroCalibrationDialog();
    }

    /**
     * Both buttons are hidden, so the user cannot close this dialog; only onCalibrateGyroComplete
     * dismisses it.
     */
    private void showRunGyroCalibrationDialog() {
        mRunGyroCalibrationDialog = new AirConfirmDialog();
        mRunGyroCalibrationDialog.setIcon(R.drawable.all_ic_problem)
                .setTitle(R.string.setting_dialog_run_gyro_calibration_title)
                .setDescription(R.string.setting_dialog_run_gyro_calibration_description)
                .setCancelBtnVisible(false)
                .setConfirmBtnVisible(false)
                .show(getSupportFragmentManager(), TAG_DIALOG_RUN_GYRO_CALIBRATION);
    }

    private void showSuccessGyroCalibrationDialog() {
        AirConfirmDialog successGyroCalibrationDialog = new AirConfirmDialog();
        successGyroCalibrationDialog.setIcon(R.drawable.all_ic_success)
                .setTitle(R.string.setting_dialog_gyro_calibration_success_title)
                .setDescriptionVisible(false)
                .setCancelBtnVisible(false)
                .setButtonConfirm(R.string.sure)
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        // Cleared before disconnecting, because the disconnect raises the status
                        // event handled below.
                        mIsShowGyroFailToast = false;
                        AirCameraBle.getInstance().disconnectDevice();
                        finish();
                    }

                    @Override
                    public void onCancelClicked() {
                        // do nothing
                    }
                })
                .show(getSupportFragmentManager(), TAG_DIALOG_SUCCESS_GYRO_CALIBRATION);
    }

    @Override
    public void onCalibrateGyroComplete(int errorCode) {
        sLogger.d("CalibrateGyroComplete error code: " + errorCode);
        // Zero is treated as success; any other code is passed unchanged to
        // sendGyroCalibrationEvent.
        if (errorCode == 0) {
            UmengSettingAnalystic.settingGyroCalibrationSuccess();
            if (mRunGyroCalibrationDialog != null) {
                mRunGyroCalibrationDialog.dismiss();
            }
            showSuccessGyroCalibrationDialog();
        } else {
            // Failure path: drop the BLE link, report the code to subscribers, then close the
            // screen.
            AirCameraBle.getInstance().disconnectDevice();
            sendGyroCalibrationEvent(errorCode);
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCameraBleStatusChangeEvent(AirCameraBleStatusChangeEvent event) {
        // Acts only on events with id -114 and error code 0, and only when the camera now reports
        // DISCONNECTED; other events are ignored.
        if (event.getEventId() == -114) {
            if (event.getErrorCode() == 0) {
                if (AirCameraBle.getInstance().getCameraBleStatus() == AirCameraBle.CameraBleStatus.DISCONNECTED) {
                    if (mIsShowGyroFailToast) {
                        sendGyroCalibrationEvent(-14018);
                    }
                    finish();
                }
            }
        }
    }

    private void sendGyroCalibrationEvent(int errorCode) {
        // The code travels inside an event with id -111 on the default bus, so whichever
        // subscriber listens there can report the result.
        AirGyroCalibrationEvent event = new AirGyroCalibrationEvent(-111);
        event.setErrorCode(errorCode);
        EventBus.getDefault().post(event);
    }

}
