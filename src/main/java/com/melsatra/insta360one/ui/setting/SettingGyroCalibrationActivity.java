/*
 * Runs a gyroscope calibration on the connected camera over BLE and closes once the outcome is
 * known. On create it sends the calibrate command, registers itself as the completion callback,
 * and shows a progress dialog that has no buttons. On success it replaces that dialog with a
 * success dialog, whose confirm button disconnects the camera and closes the screen. On failure it
 * disconnects, posts an AirGyroCalibrationEvent carrying the result code on the default EventBus,
 * and closes. A BLE disconnection event also closes the screen, and the mIsShowGyroFailToast flag
 * decides whether that path posts a failure event.
 */
package com.melsatra.insta360one.ui.setting;

import android.os.Bundle;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.analytics.umeng.UmengSettingAnalystic;
import com.melsatra.insta360one.event.AirCameraBleStatusChangeEvent;
import com.melsatra.insta360one.event.AirGyroCalibrationEvent;
import com.melsatra.insta360one.model.camera.AirCameraBle;
import com.melsatra.insta360one.ui.base.BaseActivity;
import com.melsatra.insta360one.ui.base.LayoutId;
import com.melsatra.insta360one.ui.view.dialog.AirConfirmDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@LayoutId(R.layout.activity_setting_gyro_calibration)
public class SettingGyroCalibrationActivity extends BaseActivity implements AirCameraBle.IAirCameraBleCalibrateGyroCallback {

    /**
     * Fragment-manager tags under which the progress and success dialogs are shown.
     */
    private static final String TAG_DIALOG_RUN_GYRO_CALIBRATION = "tag_dialog_run_gyro_calibration";
    private static final String TAG_DIALOG_SUCCESS_GYRO_CALIBRATION = "tag_dialog_success_gyro_calibration";
    /**
     * Kept in a field so the success branch of onCalibrateGyroComplete can dismiss it before
     * showing the success dialog.
     */
    private AirConfirmDialog mRunGyroCalibrationDialog;

    /**
     * Starts true and is cleared only when the user confirms the success dialog, so the disconnect
     * that follows closes the screen without posting a failure event.
     */
    private boolean mIsShowGyroFailToast = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the singleton's calibration callback so it no longer points at this destroyed
        // activity.
        AirCameraBle.getInstance().setAirCameraBleCalibrateGyroCallback(null);
    }

    /**
     * The empty body swallows the back key, so the screen closes only through the calibration
     * result or a BLE disconnection.
     */
    @Override
    public void onBackPressed() {
    }

    private void initData() {
        // 调用校准陀螺仪指令
        AirCameraBle.getInstance().calibrateGyro();
        // Registers this activity so that the result of the command reaches
        // onCalibrateGyroComplete.
        AirCameraBle.getInstance().setAirCameraBleCalibrateGyroCallback(this);

        showRunGyroCalibrationDialog();
    }

    /**
     * 显示运行陀螺仪校准中的Dialog
     */
    private void showRunGyroCalibrationDialog() {
        mRunGyroCalibrationDialog = new AirConfirmDialog();
        // Both buttons are hidden, so the user cannot act on this dialog; it is dismissed in code
        // on success, or it goes away when the activity finishes.
        mRunGyroCalibrationDialog.setIcon(R.drawable.all_ic_problem)
                .setTitle(R.string.setting_dialog_run_gyro_calibration_title)
                .setDescription(R.string.setting_dialog_run_gyro_calibration_description)
                .setCancelBtnVisible(false)
                .setConfirmBtnVisible(false)
                .show(getSupportFragmentManager(), TAG_DIALOG_RUN_GYRO_CALIBRATION);
    }

    /**
     * 校准陀螺仪成功弹框
     */
    private void showSuccessGyroCalibrationDialog() {
        AirConfirmDialog dialogGyroCalibration = new AirConfirmDialog();
        dialogGyroCalibration.setIcon(R.drawable.all_ic_success)
                .setTitle(R.string.setting_dialog_gyro_calibration_success_title)
                .setDescriptionVisible(false)
                .setCancelBtnVisible(false)
                .setButtonConfirm(R.string.sure)
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        // 校正陀螺仪成功后，弹Dialog再点击 不需要再Toast提示
                        mIsShowGyroFailToast = false;
                        // The flag is cleared before disconnecting, so the resulting DISCONNECTED
                        // status event reaches onAirCameraBleStatusChangeEvent with the flag false
                        // and only finishes.
                        AirCameraBle.getInstance().disconnectDevice();
                        finish();
                    }

                    @Override
                    public void onCancelClicked() {

                    }
                })
                .show(getSupportFragmentManager(), TAG_DIALOG_SUCCESS_GYRO_CALIBRATION);
    }

    private void sendGyroCalibrationEvent(int resultCode) {
        // The event is built with id -111, and the result code is attached as its error code for
        // subscribers elsewhere.
        AirGyroCalibrationEvent event = new AirGyroCalibrationEvent(-111);
        event.setErrorCode(resultCode);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onCalibrateGyroComplete(int result) {
        sLogger.d("CalibrateGyroComplete error code: " + result);
        // Only 0 counts as success; any other value is passed on unchanged as the error code of
        // the posted event.
        if (result == 0) {
            // 校准陀螺仪成功后Dialog，代表校正陀螺仪成功
            UmengSettingAnalystic.settingGyroCalibrationSuccess();
            if (mRunGyroCalibrationDialog != null) {
                mRunGyroCalibrationDialog.dismiss();
            }
            showSuccessGyroCalibrationDialog();
        } else {
            // Failure path: disconnect the camera, report the code, then close. The flag is not
            // checked here, so this path always posts its event.
            AirCameraBle.getInstance().disconnectDevice();
            sendGyroCalibrationEvent(result);
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCameraBleStatusChangeEvent(AirCameraBleStatusChangeEvent event) {
        // Acts only when all three hold: event id -114, error code 0, and the singleton reporting
        // DISCONNECTED. Any other status event is ignored.
        if (event.getEventId() == -114 &&
                event.getErrorCode() == 0 &&
                AirCameraBle.getInstance().getCameraBleStatus() == AirCameraBle.CameraBleStatus.DISCONNECTED) {
            if (mIsShowGyroFailToast) {
                // If the camera drops before the success dialog is confirmed, for example during
                // calibration, a failure event with code -14018 is posted.
                sendGyroCalibrationEvent(-14018);
            }
            finish();
        }
    }

}
