/*
 * Shows the camera's SD card state, its free space, an estimated photo count and estimated video
 * minutes, and lets the user format the card. All values come from the AirCamera singleton.
 * updateUI reads the card state and free bytes, derives the estimates, shows a toast for problem
 * states and enables or disables the format button. It runs on window focus changes, after a
 * successful erase callback, and on storage events. The screen closes when the camera is reported
 * absent or a storage event reports no card (state 1).
 */
package com.melsatra.insta360one.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.analytics.umeng.UmengSettingAnalystic;
import com.melsatra.insta360one.event.AirCameraStatusChangeEvent;
import com.melsatra.insta360one.event.AirCameraStorageStateChangeEvent;
import com.melsatra.insta360one.model.camera.AirCamera;
import com.melsatra.insta360one.ui.base.BaseActivity;
import com.melsatra.insta360one.ui.base.LayoutId;
import com.melsatra.insta360one.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360one.ui.view.toast.AirToast;
import com.melsatra.insta360one.util.SystemUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@LayoutId(R.layout.activity_setting_micro_sdmanagement)
public class SettingMicroSDManagementActivity extends BaseActivity {

    private static final String TAG_DIALOG_FORMAT_SD_CARD = "tag_dialog_format_sd_card";

    @Bind(R.id.setting_micro_sd_management_tv_left_memory)
    TextView mTvLeftMemory;
    @Bind(R.id.setting_micro_sd_management_tv_available_photo)
    TextView mTvAvailablePhoto;
    @Bind(R.id.setting_micro_sd_management_tv_available_video)
    TextView mTvAvailableVideo;
    @Bind(R.id.setting_micro_sd_management_tv_emulate_desc)
    TextView mTvEmulateDesc;

    @Bind(R.id.setting_micro_sd_management_btn_format)
    Button mBtnFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // format button on click
        mBtnFormat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengSettingAnalystic.sdCardSDClickFormatBtn();
                showSDCardFormatDialog();
            }
        });

        // The erase callback is registered on the shared singleton in onCreate and set back to
        // null in onDestroy, so results arriving after destruction no longer reach this activity.
        AirCamera.getInstance().setAirCameraEraseSDCardCallback(new AirCamera.IAirCameraEraseSDCardCallback() {
            @Override
            public void onEraseSDCard(int resultCode) {
                // resultCode 0 shows a success toast and refreshes the figures; any other code
                // shows a failure toast that includes the code.
                if (resultCode == 0) {
                    UmengSettingAnalystic.sdCardFormatSuccess();
                    showToast(new AirToast().setInfoText(R.string.format_sd_card_success));
                    updateUI();
                } else {
                    showToast(new AirToast().setInfoText(R.string.format_sd_card_fail)
                            .setErrorCode(resultCode));
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        AirCamera.getInstance().setAirCameraEraseSDCardCallback(null);
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The return value is discarded here, and updateUI reads free space again. hasFocus is not
        // checked, so the refresh and any state toast run both when focus is gained and when it is
        // lost.
        AirCamera.getInstance().getStorageFreeSpace(); //【需要获取SD卡信息可主动调用】
        updateUI();
    }

    private void updateUI() {
        int sdCardState = AirCamera.getInstance().getStorageCardState();
        // Free space in bytes; it is converted to GB for display and to MB for the estimates.
        long reaminSpaceByte = AirCamera.getInstance().getStorageFreeSpace();
        float remainSpaceGB = SystemUtils.convertStorageUnit(reaminSpaceByte, SystemUtils.StorageUnit.GB);

        sLogger.i("sd card storageCardState: " + sdCardState);
        sLogger.i("sd card storageFreeSpaceGB: " + remainSpaceGB);

        float remainTime = 0f;
        int remainPic = 0;
        // With zero free bytes, the MB conversion is skipped and both estimates stay 0.
        if (reaminSpaceByte != 0L) {
            float remainSpaceMB = SystemUtils.convertStorageUnit(reaminSpaceByte, SystemUtils.StorageUnit.MB);
            // Trace with 1020 MB free: getRemainVideoTime gives (1020-20)/5 = 200 seconds, ×1000 =
            // 200000 ms, formatDuration in minutes gives 200000/60000 ≈ 3.333, which is kept to
            // two decimals as about 3.33.
            remainTime = SystemUtils.formatBigDecimal(formatDuration(getRemainVideoTime(remainSpaceMB) * 1000,
                    TimeUnit.MINUTE), 2);
            // For the same 1020 MB, 1020/5 = 204 photos; the int cast truncates any fraction.
            remainPic = getRemainPhotoCount(remainSpaceMB);
        }

        // States 1, 4 and 5 disable the format button; 0, 2 and 3 enable it. A state outside 0–5
        // shows no toast and leaves the button as it was.
        switch (sdCardState) {
            // 正常状态
            case 0:
                mBtnFormat.setEnabled(true);
                break;
            // 无SD卡
            case 1:
                showToast(new AirToast().setInfoText(R.string.setting_micro_sd_management_stor_cs_nocard));
                mBtnFormat.setEnabled(false);
                break;
            // 无足够的空间录制视频
            case 2:
                showToast(new AirToast().setInfoText(R.string.setting_micro_sd_management_stor_cs_nospace));
                mBtnFormat.setEnabled(true);
                break;
            // SD卡格式不对
            case 3:
                showToast(new AirToast().setInfoText(R.string.setting_micro_sd_management_stor_cs_invalid_format));
                mBtnFormat.setEnabled(true);
                break;
            // 写保护
            case 4:
                showToast(new AirToast().setInfoText(R.string.setting_micro_sd_management_stor_cs_wpcard));
                mBtnFormat.setEnabled(false);
                break;
            // 其他错误
            case 5:
                showToast(new AirToast().setInfoText(R.string.setting_micro_sd_management_stor_cs_other_error));
                mBtnFormat.setEnabled(false);
                break;
        }

        // 剩余存储空间
        mTvLeftMemory.setText(getString(R.string.setting_micro_sd_management_free_space, "" + SystemUtils.formatBigDecimal(remainSpaceGB, 2)));
        // 剩余照片
        mTvAvailablePhoto.setText(getString(R.string.setting_micro_sd_management_remain_photo, "" + remainPic));
        // 剩余视频录制时间
        mTvAvailableVideo.setText(getString(R.string.setting_micro_sd_management_remain_video, "" + remainTime));
        // The summary line reuses the same minute and photo figures computed above.
        mTvEmulateDesc.setText(getString(R.string.setting_micro_sd_management_remain_desc, "" + remainTime, "" + remainPic));
    }

    /**
     * Get can take photo count.
     */
    private int getRemainPhotoCount(float freeMemory) {
        // Average 5MB per photo
        return ((int) (freeMemory / 5));
    }

    /**
     * Get remaining video recording time in seconds, at 5MB per second.
     */
    private int getRemainVideoTime(float freeMemory) {
        // Reserve 20MB
        return ((int) ((freeMemory - 20) / 5));
    }

    /**
     * Show sd card format dialog.
     */
    private void showSDCardFormatDialog() {
        // Confirming sends the format command. The outcome arrives later through onEraseSDCard,
        // which was registered in onCreate; the success analytics call just after the command runs
        // before that outcome is known.
        new AirConfirmDialog().setIcon(R.drawable.all_ic_problem).setTitle(getString(R.string.setting_format_sd_card_title))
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

    public enum TimeUnit {
        DAY, HOUR, MINUTE, SECOND
    }

    /**
     * Divides a millisecond count, as a float, by the length of the chosen unit; for example,
     * 90000 ms with MINUTE gives 90000/60000 = 1.5.
     */
    public static float formatDuration(long duration, TimeUnit de) {
        float value;
        switch (de) {
            case DAY:
                value = (float) duration / (1000 * 60 * 60 * 24);
                break;
            case HOUR:
                value = (float) duration / (1000 * 60 * 60);
                break;
            case MINUTE:
                value = (float) duration / (1000 * 60);
                break;
            case SECOND:
                value = (float) duration / 1000;
                break;
            default:
                value = -1;
        }

        return value;
    }

    /**
     * Closes the screen when event -100 arrives and the camera singleton reports ABSENT.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCameraStatusChangeEvent(AirCameraStatusChangeEvent event) {
        // 相机中心连接状态监听
        if (event.getEventId() == -100 && AirCamera.getInstance().getCameraStatus() == AirCamera.CameraStatus.ABSENT) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCameraStorageStateChangeEvent(AirCameraStorageStateChangeEvent event) {
        // SD卡信息监听
        if (event.getEventId() == -113 && event.getErrorCode() == 0) {
            // A storage event with id -113 and error 0 closes the screen if the card state is 1
            // (no card); for any other state it refreshes the display.
            if (AirCamera.getInstance().getStorageCardState() == 1) {
                finish();
            } else {
                updateUI();
            }
        }
    }
}
