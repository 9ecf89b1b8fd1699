/*
 * Shows the camera's memory-card free space, estimates how many photos and how many minutes of
 * video still fit, and offers formatting. onCreate binds the views and registers an erase callback
 * on the AirCamera singleton, and onDestroy clears that callback. updateUI reads the card state
 * and free space from AirCamera, sets the labels and enables or disables the format button. It
 * runs on every window-focus change, after a successful erase and on card-state events. The format
 * dialog's confirm starts the format, and the erase callback reports the outcome. A camera-absent
 * event, or a card-state event reporting state 1, closes the screen.
 */
package com.melsatra.insta360.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.analytics.umeng.UmengSettingAnalystic;
import com.melsatra.insta360.event.AirCameraStatusChangeEvent;
import com.melsatra.insta360.event.AirCameraStorageStateChangeEvent;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.AirToast;
import com.melsatra.insta360.model.camera.AirCamera;
import com.melsatra.insta360.ui.view.HeaderBar;
import com.melsatra.insta360.util.SystemUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingMicroSDManagementActivity extends FrameworksActivity {
    private static final String TAG_DIALOG_FORMAT_SD_CARD = "tag_dialog_format_sd_card";

    /**
     * Package-private view references, assigned in onCreate and rewritten by updateUI.
     */
    TextView mTvLeftMemory;
    TextView mTvAvailablePhoto;
    TextView mTvEmulateDesc;
    Button mBtnFormat;
    TextView mTvAvailableVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_micro_sdmanagement);

        // This is the same view id as mBtnFormat; here it is only used to set the button label.
        TextView settingMicroSdManagementBtnFormat = (TextView) findViewById(R.id.setting_micro_sd_management_btn_format);
        settingMicroSdManagementBtnFormat.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_micro_sd_management_format));

        TextView activitySettingMicroSdmanagementTv1 = (TextView) findViewById(R.id.activity_setting_micro_sdmanagement_tv1);
        activitySettingMicroSdmanagementTv1.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_micro_sd_management_title_video));

        TextView activitySettingMicroSdmanagementTv2 = (TextView) findViewById(R.id.activity_setting_micro_sdmanagement_tv2);
        activitySettingMicroSdmanagementTv2.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_micro_sd_management_title_photo));

        mTvLeftMemory = (TextView) findViewById(R.id.setting_micro_sd_management_tv_left_memory);
        mTvAvailablePhoto = (TextView) findViewById(R.id.setting_micro_sd_management_tv_available_photo);
        mTvEmulateDesc = (TextView) findViewById(R.id.setting_micro_sd_management_tv_emulate_desc);
        mBtnFormat = (Button) findViewById(R.id.setting_micro_sd_management_btn_format);

        mTvAvailableVideo = (TextView) findViewById(R.id.setting_micro_sd_management_tv_available_video);

        HeaderBar headerBar = (HeaderBar) findViewById(R.id.headerBar);

        headerBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.setting_micro_sd_management_title));

        mBtnFormat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengSettingAnalystic.sdCardSDClickFormatBtn();
                showSDCardFormatDialog();
            }
        });

        // Zero means the erase succeeded: a success toast, then updateUI to show the new free
        // space. Other codes show a failure toast that carries the code.
        AirCamera.getInstance().setAirCameraEraseSDCardCallback(new AirCamera.IAirCameraEraseSDCardCallback() {
            @Override
            public void onEraseSDCard(int errorCode) {
                if (errorCode == 0) {
                    UmengSettingAnalystic.sdCardFormatSuccess();
                    showToast(new AirToast().setInfoText(R.string.format_sd_card_success));
                    updateUI();
                } else {
                    showToast(new AirToast().setInfoText(R.string.format_sd_card_fail).setErrorCode(errorCode));
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy so the singleton no longer holds this activity's
        // callback.
        AirCamera.getInstance().setAirCameraEraseSDCardCallback(null);
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        AirCamera.getInstance().getStorageFreeSpace();
        updateUI();
    }

    private void updateUI() {
        int storageCardState = AirCamera.getInstance().getStorageCardState();
        long storageFreeSpaceByte = AirCamera.getInstance().getStorageFreeSpace();

        // These zero defaults are shown whenever free space is 0.
        int availablePhoto = 0;
        float availableVideo = 0;
        float leftSpace = SystemUtils.convertStorageUnit(storageFreeSpaceByte, SystemUtils.StorageUnit.GB);
        sLogger.i("sd card storageCardState: " + storageCardState);
        sLogger.i("sd card storageFreeSpaceGB: " + leftSpace);
        // Example: 1020 MB free gives (1020-20)/5 = 200 seconds. That becomes 200000 ms, or about
        // 3.33 minutes after rounding to 2 decimals, and 1020/5 = 204 photos.
        if (storageFreeSpaceByte != 0) {
            float leftSpaceMB = SystemUtils.convertStorageUnit(storageFreeSpaceByte, SystemUtils.StorageUnit.MB);
            int remainVideoTime = getRemainVideoTime(leftSpaceMB);
            availableVideo = formatDuration(remainVideoTime * 1000, TimeUnit.MINUTE);
            availableVideo = SystemUtils.formatBigDecimal(availableVideo, 2);
            availablePhoto = getRemainPhotoCount(leftSpaceMB);
        }

        // States 0, 2 and 3 leave formatting enabled, while 1, 4 and 5 disable it. Each non-zero
        // state shows a toast, and because updateUI runs on every focus change the toast shows
        // again each time. Any other value leaves the button as it was.
        switch (storageCardState) {
            case 0:
                mBtnFormat.setEnabled(true);
                break;
            case 1:
                showToast(new AirToast().setInfoText(R.string.setting_micro_sd_management_stor_cs_nocard));
                mBtnFormat.setEnabled(false);
                break;
            case 2:
                showToast(new AirToast().setInfoText(R.string.setting_micro_sd_management_stor_cs_nospace));
                mBtnFormat.setEnabled(true);
                break;
            case 3:
                showToast(new AirToast().setInfoText(R.string.setting_micro_sd_management_stor_cs_invalid_format));
                mBtnFormat.setEnabled(true);
                break;
            case 4:
                showToast(new AirToast().setInfoText(R.string.setting_micro_sd_management_stor_cs_wpcard));
                mBtnFormat.setEnabled(false);
                break;
            case 5:
                showToast(new AirToast().setInfoText(R.string.setting_micro_sd_management_stor_cs_other_error));
                mBtnFormat.setEnabled(false);
                break;
        }

        // Free space is shown in GB rounded to 2 decimals, and the empty-string concatenation
        // turns each number into a format argument string.
        mTvLeftMemory.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_micro_sd_management_free_space,
                "" + SystemUtils.formatBigDecimal(leftSpace, 2)));
        mTvAvailablePhoto.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_micro_sd_management_remain_photo,
                "" + availablePhoto));
        mTvAvailableVideo.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_micro_sd_management_remain_video,
                "" + availableVideo));

        // The description reuses the same video and photo figures shown above.
        mTvEmulateDesc.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_micro_sd_management_remain_desc,
                "" + availableVideo, "" + availablePhoto));
    }

    private int getRemainPhotoCount(float leftSpaceMB) {
        // Assumes 5 MB per photo; the cast drops the fraction, e.g. 1022 MB gives 204.
        return (int) (leftSpaceMB / 5);
    }

    private int getRemainVideoTime(float leftSpaceMB) {
        // Reserves 20 MB and then allows 5 MB per second. The caller treats the result as seconds
        // when it multiplies by 1000.
        return (int) ((leftSpaceMB - 20) / 5);
    }

    private void showSDCardFormatDialog() {
        // This listener shows no result toast; success and failure toasts come from the erase
        // callback set in onCreate.
        new AirConfirmDialog()
                .setIcon(R.drawable.all_ic_problem)
                .setTitle(FrameworksStringUtils.getInstance().getString(R.string.setting_format_sd_card_title))
                .setDescription(R.string.setting_format_sd_card_description)
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        UmengSettingAnalystic.sdCardConfirmFormat();
                        UmengSettingAnalystic.settingDoCameraSDCardFormat();
                        AirCamera.getInstance().formatStorage();
                        UmengSettingAnalystic.settingCameraSDCardFormatSuccess();
                    }

                    @Override
                    public void onCancelClicked() {
                    }
                })
                .show(getSupportFragmentManager(), TAG_DIALOG_FORMAT_SD_CARD);
    }

    /**
     * Converts a millisecond duration to the given unit as a float, e.g. 200000 ms in MINUTE gives
     * 200000/60000 ≈ 3.33. The largest divisor, 24*60*60*1000 = 86400000, still fits in an int,
     * and a null unit throws NullPointerException at the switch.
     */
    public static float formatDuration(long duration, TimeUnit timeUnit) {
        float value;
        switch (timeUnit) {
            case SECOND:
                value = (duration / (float) 1000);
                break;
            case MINUTE:
                value = (duration / (float) (60 * 1000));
                break;
            case HOUR:
                value = (duration / (float) (60 * 60 * 1000));
                break;
            case DAY:
                value = (duration / (float) (24 * 60 * 60 * 1000));
                break;
            default:
                value = -1;
                break;
        }
        return value;
    }

    /**
     * This is the screen's own time-unit enum, not java.util.concurrent.TimeUnit.
     */
    public enum TimeUnit {
        DAY,
        HOUR,
        MINUTE,
        SECOND
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCameraStatusChangeEvent(AirCameraStatusChangeEvent event) {
        // Only event id -100 is handled, and the screen closes only if the camera status is then
        // ABSENT.
        if (event.getEventId() == -100) {
            if (AirCamera.getInstance().getCameraStatus() == AirCamera.CameraStatus.ABSENT) {
                finish();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCameraStorageStateChangeEvent(AirCameraStorageStateChangeEvent event) {
        // For id -113 events with error 0, card state 1 (the no-card state in updateUI's toasts)
        // closes the screen, and any other state refreshes it.
        if (event.getEventId() == -113) {
            if (event.getErrorCode() == 0) {
                if (AirCamera.getInstance().getStorageCardState() == 1) {
                    finish();
                } else {
                    updateUI();
                }
            }
        }
    }
}
