/*
 * Guides the user through switching the camera's adoption system between the values 0 and 1, using
 * a chain of dialogs. On create it either shows a firmware-upgrade dialog, or registers itself as
 * the AirCameraBle adoption-system callback, stores the current mode in mMode and offers the other
 * mode. Confirming writes the new mode to the camera and opens a success dialog. Confirming that
 * dialog asks the camera to reboot, and the reboot result then disconnects, calls Groups and
 * closes the screen. Cancelling, the upgrade path and a matching disconnect status event also end
 * in finish(), and onDestroy clears the callback on the shared instance.
 */
package com.melsatra.insta360.ui.setting;

import android.os.Bundle;

import com.melsatra.insta360.Groups;
import com.melsatra.insta360.R;
import com.melsatra.insta360.analytics.umeng.UmengSettingAnalystic;
import com.melsatra.insta360.event.AirCameraBleStatusChangeEvent;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.model.camera.AirCameraBle;
import com.melsatra.insta360.util.FirmwareVersionUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingSwitchModeActivity extends FrameworksActivity implements AirCameraBle.IAirCameraBleAdoptionSystemCallback {

    /**
     * Tags under which each dialog fragment is added to the support fragment manager.
     */
    private static final String TAG_DIALOG_SWITCH_MODE = "tag_dialog_switch_mode";
    private static final String TAG_DIALOG_SWITCH_MODE_SUCCESS = "tag_dialog_switch_mode_success";
    private static final String TAG_DIALOG_FIRMWARE_UPGRADE = "tag_dialog_firmware_upgrade";
    private static final String TAG_DIALOG_CHARGE = "tag_dialog_charge";

    /**
     * Kept so the success step can dismiss the switch prompt before showing its own dialog; it is
     * null until showSwitchModeDialog runs.
     */
    private AirConfirmDialog mSwitchModeDialog;
    /**
     * The mode read before any switch. The success dialog and its analytics event use this old
     * value, not the target mode.
     */
    private int mMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_switch_mode);
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the callback on the shared AirCameraBle instance so a later reboot result is not
        // delivered to a destroyed activity. On the upgrade path the callback was never set, and
        // null is written either way.
        AirCameraBle.getInstance().setAirCameraBleAdoptionSystemCallback(null);
    }

    /**
     * The callback is registered only on the switch path, because only that path can reach
     * reboot() and so produce onRebootResult.
     */
    private void initData() {
        if (FirmwareVersionUtils.isNeedUpgradeFirmwareToSwitchMode()) {
            showFirmwareUpgradeDialog();
        } else {
            AirCameraBle.getInstance().setAirCameraBleAdoptionSystemCallback(this);
            mMode = AirCameraBle.getInstance().getAdoptionSystem();
            // 提示切换到另一个模式
            switch (mMode) {
                // Mode 0 offers 1 and mode 1 offers 0. For any other value no dialog is shown and
                // the screen stays open with only its layout.
                case 0:
                    showSwitchModeDialog(1);
                    break;
                case 1:
                    showSwitchModeDialog(0);
                    break;
            }
        }
    }

    /**
     * toSwitchMode is final because the confirm listener captures it. Confirm reports analytics,
     * writes the target mode to the camera and moves straight to the success dialog without
     * waiting for a reply. Cancel disconnects the camera and closes the screen.
     */
    private void showSwitchModeDialog(final int toSwitchMode) {
        mSwitchModeDialog = new AirConfirmDialog();
        mSwitchModeDialog.setIcon(R.drawable.alert_ic_switchmode).setButtonCancel(R.string.cancel)
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onCancelClicked() {
                        AirCameraBle.getInstance().disconnectDevice();
                        finish();
                    }

                    @Override
                    public void onConfirmClicked() {
                        UmengSettingAnalystic.switchModeClickSwitchBtn(toSwitchMode);
                        AirCameraBle.getInstance().setAdoptionSystem(toSwitchMode);
                        showSwitchModeSuccessDialog();
                    }
                });

        // Target 1 uses the "android" description and puts the "android" label into both the title
        // and confirm-button templates; every other target, e.g. 0, takes the "ios" set.
        if (toSwitchMode == 1) {
            mSwitchModeDialog.setDescription(R.string.setting_dialog_switch_mode_android_description).setTitle(FrameworksStringUtils.getInstance().getString(R.string.setting_dialog_switch_mode_title, FrameworksStringUtils.getInstance().getString(R.string.setting_dialog_switch_mode_android))).setButtonConfirm(FrameworksStringUtils.getInstance().getString(R.string.setting_dialog_switch_mode_confirm, FrameworksStringUtils.getInstance().getString(R.string.setting_dialog_switch_mode_android)));
        } else {
            mSwitchModeDialog.setDescription(R.string.setting_dialog_switch_mode_ios_description).setTitle(FrameworksStringUtils.getInstance().getString(R.string.setting_dialog_switch_mode_title, FrameworksStringUtils.getInstance().getString(R.string.setting_dialog_switch_mode_ios))).setButtonConfirm(FrameworksStringUtils.getInstance().getString(R.string.setting_dialog_switch_mode_confirm, FrameworksStringUtils.getInstance().getString(R.string.setting_dialog_switch_mode_ios)));
        }
        mSwitchModeDialog.show(getSupportFragmentManager(), TAG_DIALOG_SWITCH_MODE);
    }

    /**
     * The cancel button is hidden, so onCancelClicked stays empty. The only way out is confirm,
     * which disconnects and closes, so no mode switch can start from this path.
     */
    private void showFirmwareUpgradeDialog() {
        UmengSettingAnalystic.switchModeNeedUpgradeFirmware();
        AirConfirmDialog airConfirmDialog = new AirConfirmDialog();
        airConfirmDialog.setIcon(R.drawable.all_ic_problem)
                .setTitle(R.string.setting_dialog_switch_mode_firmware_upgrade_title)
                .setDescription(R.string.setting_dialog_switch_mode_firmware_upgrade_description)
                .setCancelBtnVisible(false)
                .setButtonConfirm(R.string.setting_dialog_switch_mode_firmware_upgrade_confrim)
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onCancelClicked() {
                    }

                    @Override
                    public void onConfirmClicked() {
                        AirCameraBle.getInstance().disconnectDevice();
                        finish();
                    }
                }).show(getSupportFragmentManager(), TAG_DIALOG_FIRMWARE_UPGRADE);
    }

    /**
     * Description is chosen from the old mode: 0 gives the "android" success text and 1 the "ios"
     * text, which matches the mode just chosen in showSwitchModeDialog. Other values set no
     * description. Confirm stores a persisted flag and then requests the reboot; the screen closes
     * only when onRebootResult arrives.
     */
    private void showSwitchModeSuccessDialog() {
        UmengSettingAnalystic.switchModeSwitchSuccess(mMode);
        if (mSwitchModeDialog != null) {
            mSwitchModeDialog.dismiss();
        }
        AirConfirmDialog airConfirmDialog = new AirConfirmDialog();
        airConfirmDialog.setIcon(R.drawable.all_ic_success).setTitle(R.string.setting_dialog_switch_mode_success_title);
        switch (mMode) {
            case 0:
                airConfirmDialog.setDescription(R.string.setting_dialog_switch_mode_success_description_android);
                break;
            case 1:
                airConfirmDialog.setDescription(R.string.setting_dialog_switch_mode_success_description_ios);
                break;
        }
        airConfirmDialog.setCancelBtnVisible(false)
                .setButtonConfirm(R.string.sure)
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onCancelClicked() {
                    }

                    @Override
                    public void onConfirmClicked() {
                        SharedPreferenceUtils.setBoolean("capture_camera_connected_in_history", true);
                        AirCameraBle.getInstance().reboot();
                    }
                }).show(getSupportFragmentManager(), TAG_DIALOG_SWITCH_MODE_SUCCESS);
    }

    @Override
    public void onRebootResult(int errorCode) {
        // errorCode is only logged. The disconnect, the Groups call and finish() all run whatever
        // its value.
        sLogger.d("onRebootResult error code: " + errorCode);
        // 收到重启回调后断开相机
        AirCameraBle.getInstance().disconnectDevice();
        Groups.getInstance().switchModeReboot(this);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCameraBleStatusChangeEvent(AirCameraBleStatusChangeEvent event) {
        // Only event id -114 is handled, and only when its error code is 0 and the BLE status is
        // DISCONNECTED at that moment. ThreadMode.MAIN delivers it on the UI thread, where
        // finish() is called.
        if (event.getEventId() == -114) {
            if (event.getErrorCode() == 0 && AirCameraBle.getInstance().getCameraBleStatus() == AirCameraBle.CameraBleStatus.DISCONNECTED) {
                finish();
            }
        }
    }
}
