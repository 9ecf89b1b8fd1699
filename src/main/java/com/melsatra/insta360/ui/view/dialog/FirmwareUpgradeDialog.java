/*
 * Guides the user through checking for newer camera firmware, downloading the package to local
 * storage and sending it to the camera, all driven by one Status value. updateUI is the only place
 * that assigns mStatus, and it redraws the widgets for that state; the confirm button reads
 * mStatus to decide the next step. Server results come back through an API subscriber and are
 * moved onto the UI thread. Download, upload and camera-status results arrive as bus events and
 * are matched against the event ids this dialog stored when it started each job. Upgrade metadata
 * is shared through Groups, and resolveFirmwareData must run before anything that reads mFilePath
 * or isForced.
 */
package com.melsatra.insta360.ui.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsatra.insta360.Groups;
import com.melsatra.insta360.R;
import com.melsatra.insta360.analytics.umeng.UmengSettingAnalystic;
import com.melsatra.insta360.event.AirCameraStatusChangeEvent;
import com.melsatra.insta360.event.AirCheckDialogEvent;
import com.melsatra.insta360.event.AirDownloadProgressEvent;
import com.melsatra.insta360.event.AirDownloadResultEvent;
import com.melsatra.insta360.event.AirUploadFirmwareEvent;
import com.melsatra.insta360.event.AirUploadFirmwareProgressEvent;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.manager.AirLanguageManager;
import com.melsatra.insta360.frameworks.manager.model.Language;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.frameworks.util.MD5Util;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.model.api.AirApi;
import com.melsatra.insta360.model.api.AirRxNetworkHelper;
import com.melsatra.insta360.model.api.airresult.FwUpgradeResultData;
import com.melsatra.insta360.model.api.support.InstaApiError;
import com.melsatra.insta360.model.api.support.InstaApiSubscriber;
import com.melsatra.insta360.model.camera.AirCamera;
import com.melsatra.insta360.model.manager.AirDownloadManager;
import com.melsatra.insta360.model.manager.AirFileManager;
import com.melsatra.insta360.model.manager.AirUploadManager;
import com.melsatra.insta360.model.manager.DownloadParams;
import com.melsatra.insta360.ui.main.WebviewActivity;
import com.melsatra.insta360.util.FirmwareVersionUtils;
import com.xiaoleilu.hutool.FileUtil;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Needs a Bundle holding "firmware_update_dialog_from" passed through setArguments before it is
 * shown, because onCreateView picks its starting state from that value.
 */
public class FirmwareUpgradeDialog extends DialogFragment {

    /**
     * With this origin, the dialog uses the upgrade result already cached in Groups and does not
     * query the server.
     */
    public static final int FIRMWARE_UPDATE_DIALOG_FROM_BACKGROUND = 1;
    /**
     * With this origin, the dialog queries the server when no result is cached, and otherwise
     * compares the cached version.
     */
    public static final int FIRMWARE_UPDATE_DIALOG_FROM_ABOUT = 2;

    /**
     * One state per screen of the flow; each constant has one layout in updateUI and one meaning
     * for the confirm button.
     */
    private enum Status {
        VERSION_QUERYING,
        VERSION_LATEST,
        VERSION_FAIL,
        VERSION_SUCCESS,
        DOWNLOAD_UPDATING,
        DOWNLOAD_FAIL,
        DOWNLOAD_SUCCESS,
        BATTERY_LOW,
        FIRMWARE_UPDATEING,
        FIRMWARE_FAIL,
        FIRMWARE_SUCCESS,
    }

    private static final Logger sLogger = Logger.getLogger(FirmwareUpgradeDialog.class);

    private ImageView mImage;
    private TextView mTitle;
    private View mLine;
    private ProgressBar mProgress;
    private TextView mMessage;
    private TextView mGuide;
    private Button mSure;
    private Button mCancel;
    private CheckBox mPromt;

    /**
     * Last failure code, shown in the title of the fail states; it is always assigned before the
     * matching updateUI call.
     */
    private int mErrorCode;
    /**
     * Id handed to the download manager for the current attempt; download events carrying any
     * other id are ignored.
     */
    private int mFirmwareDownloadEventId;
    private DownloadParams mDownloadParams;
    /**
     * Id of the current camera upload, used the same way to filter upload events.
     */
    private int mUploadFirmwareEventId;
    /**
     * Local path of the firmware package, built by resolveFirmwareData from the download URL.
     */
    private String mFilePath;
    /**
     * Copied from the result's forced flag; when true, cancel and back quit the app instead of
     * closing the dialog.
     */
    private boolean isForced = false;
    /**
     * Percentage (0–100) shared by download and upload, shown both in the title text and on the
     * progress bar.
     */
    private int mProgressBarValue = 0;
    private int mFirmwareUpdateDialogFrom = 0;
    /**
     * Stays null until the first updateUI call.
     */
    private Status mStatus;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // onCreateView runs after this, so the origin is already set when the starting state is
        // chosen.
        mFirmwareUpdateDialogFrom = args.getInt("firmware_update_dialog_from");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Unregistering here means a dismissed dialog receives no further download, upload or
        // camera events.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDismiss(dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // These labels are set in code, not in the layout; updateUI later overwrites the title,
        // message and buttons for each state.
        final View view = inflater.inflate(R.layout.dialog_firmware_upgrade, container, false);
        ((TextView)view.findViewById(R.id.firmware_upgrade_titleTextView)).setText(FrameworksStringUtils.getInstance().getString(R.string.app_upgrade_title));
        ((TextView)view.findViewById(R.id.firmware_upgrade_messageTextView)).setText(FrameworksStringUtils.getInstance().getString(R.string.app_down_net_promp));
        ((TextView)view.findViewById(R.id.firmware_upgrade_pc_guide)).setText(FrameworksStringUtils.getInstance().getString(R.string.fw_pc_guide));
        ((TextView)view.findViewById(R.id.firmware_upgrade_not_prompt_cb)).setText(FrameworksStringUtils.getInstance().getString(R.string.not_prompt));
        ((TextView)view.findViewById(R.id.firmware_upgrade_sure_btn_update)).setText(FrameworksStringUtils.getInstance().getString(R.string.download_install));
        ((TextView)view.findViewById(R.id.firmware_upgrade_cancel_btn_update)).setText(FrameworksStringUtils.getInstance().getString(R.string.cancel));

        mImage = (ImageView)view.findViewById(R.id.firmware_upgrade_image);
        mTitle = (TextView)view.findViewById(R.id.firmware_upgrade_titleTextView);
        mLine = view.findViewById(R.id.firmware_upgrade_line);
        mProgress = (ProgressBar)view.findViewById(R.id.firmware_upgrade_progressbar_update);
        mMessage = (TextView)view.findViewById(R.id.firmware_upgrade_messageTextView);
        mGuide = (TextView)view.findViewById(R.id.firmware_upgrade_pc_guide);
        mSure = (Button)view.findViewById(R.id.firmware_upgrade_sure_btn_update);
        mCancel = (Button)view.findViewById(R.id.firmware_upgrade_cancel_btn_update);
        mPromt = (CheckBox)view.findViewById(R.id.firmware_upgrade_not_prompt_cb);
        mSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm button's action depends on the current state; states with no action,
                // or with a hidden button, fall through to break.
                switch (mStatus) {
                    case VERSION_QUERYING:
                        break;
                    case VERSION_LATEST:
                        dismiss();
                        break;
                    case VERSION_FAIL:
                        // Retries the version query after a failure.
                        checkFirmwareUpdate();
                        break;
                    case VERSION_SUCCESS:
                    case DOWNLOAD_FAIL:
                        // Starts a new download, resets progress to 0 and redraws, so the bar does
                        // not show the value left from an earlier attempt.
                        downloadFirmware();
                        mProgressBarValue = 0;
                        updateUI(Status.DOWNLOAD_UPDATING);
                        break;
                    case DOWNLOAD_UPDATING:
                        break;
                    case DOWNLOAD_SUCCESS:
                    case FIRMWARE_FAIL:
                        // Upload is only allowed when the battery level is above 60; otherwise
                        // BATTERY_LOW is shown, and its confirm button returns here to
                        // DOWNLOAD_SUCCESS so the user can try again.
                        if (AirCamera.getInstance().getBatteryLevel() > 60) {
                            updateFirmware();
                        } else {
                            updateUI(Status.BATTERY_LOW);
                        }
                        break;
                    case BATTERY_LOW:
                        updateUI(Status.DOWNLOAD_SUCCESS);
                        break;
                    // During upload and after success the confirm button is hidden by updateUI, so
                    // these cases do nothing.
                    case FIRMWARE_UPDATEING:
                        break;
                    case FIRMWARE_SUCCESS:
                        break;
                    default:
                        break;
                }
            }
        });
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A forced upgrade cannot be skipped, so cancel quits the app instead of
                // dismissing the dialog.
                if (isForced) {
                    FrameworksApplication.getInstance().killApp();
                } else {
                    // Posts a check-dialog event with a fresh id, then stops a download that is
                    // still running so it does not keep going after the dialog closes.
                    EventBus.getDefault().post(new AirCheckDialogEvent(FrameworksApplication.getInstance().getEventId()));
                    if (mStatus == Status.DOWNLOAD_UPDATING) {
                        AirDownloadManager.getInstance().stopDownload(mFirmwareDownloadEventId);
                    }
                    // The skipped version is saved under "firmware_not_prompt_version_name" only
                    // when the result is marked important_tag and the checkbox is ticked.
                    if (Groups.getInstance().getFirmwareUpgradeResultData() != null
                            && Groups.getInstance().getFirmwareUpgradeResultData().important_tag && mPromt.isChecked()) {
                        SharedPreferenceUtils.setString("firmware_not_prompt_version_name", Groups.getInstance().getFirmwareUpgradeResultData().version);
                    }
                    dismiss();
                }
            }
        });

        mGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the help page in WebviewActivity; the page is chosen by whether the
                // current language is simplified Chinese.
                Intent intent = new Intent(FrameworksApplication.getInstance(), WebviewActivity.class);
                String content_url = "";
                if (AirLanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                    content_url = "https://help.camera.example/supportcourse?post_id=1958";
                } else {
                    content_url = "https://help.camera.example/supportcourse?post_id=1960";
                }
                intent.putExtra("webview_page_url", content_url);
                startActivity(intent);
            }
        });

        // Registers for bus events before any download or upload can be started from this dialog;
        // the guard avoids registering twice if the view is created again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        switch (mFirmwareUpdateDialogFrom) {
            // Resolves the path and shows the version first. If a file with a matching MD5 is
            // already on disk, the dialog jumps straight to DOWNLOAD_SUCCESS so the user can
            // install without downloading again.
            case FIRMWARE_UPDATE_DIALOG_FROM_BACKGROUND:
                resolveFirmwareData();
                updateUI(Status.VERSION_SUCCESS);
                if (FileUtil.isExist(mFilePath) && checkMd5(new File(mFilePath))) {
                    updateUI(Status.DOWNLOAD_SUCCESS);
                } else {
                    updateUI(Status.VERSION_SUCCESS);
                }
                break;
            case FIRMWARE_UPDATE_DIALOG_FROM_ABOUT:
                // No cached result means the dialog asks the server. A cached newer version is
                // handled like the background case, and a cached version that is not newer shows
                // VERSION_LATEST.
                if (Groups.getInstance().getFirmwareUpgradeResultData() == null) {
                    checkFirmwareUpdate();
                } else {
                    if (FirmwareVersionUtils.hasLaterFirmwareVersion()) {
                        resolveFirmwareData();
                        updateUI(Status.VERSION_SUCCESS);
                        if (FileUtil.isExist(mFilePath) && checkMd5(new File(mFilePath))) {
                            updateUI(Status.DOWNLOAD_SUCCESS);
                        } else {
                            updateUI(Status.VERSION_SUCCESS);
                        }
                    } else {
                        updateUI(Status.VERSION_LATEST);
                    }
                }
                break;
            default:
                break;
        }

        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds the dialog with the app's confirm style; the key listener below replaces the
        // default back behaviour.
        Dialog dialog = new Dialog(getActivity(), R.style.air_confirm_dialog);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is always consumed, so the default cancel never runs. During
                // FIRMWARE_UPDATEING it does nothing, so the upload screen cannot be left, and in
                // other states it quits the app or dismisses, following isForced.
                boolean consumed = false;
                if (KeyEvent.KEYCODE_BACK == keyCode) {
                    if (mStatus != Status.FIRMWARE_UPDATEING) {
                        if (isForced) {
                            FrameworksApplication.getInstance().killApp();
                        } else {
                            dismiss();
                        }
                    }
                    consumed = true;
                }
                return consumed;
            }
        });
        return dialog;
    }

    /**
     * Stores the state first, then sets the image, title, message, progress bar and button
     * visibility for it. Widgets a case does not touch keep the look from the previous state.
     */
    private void updateUI(Status value) {
        mStatus = value;
        switch (mStatus) {
            case VERSION_QUERYING: {
                mImage.setImageResource(R.drawable.all_ic_hardware);
                mMessage.setVisibility(View.GONE);
                mGuide.setVisibility(View.GONE);
                mSure.setVisibility(View.INVISIBLE);
                mCancel.setVisibility(View.VISIBLE);
                // The cancel label switches to "quit app" whenever isForced is set, to match what
                // the cancel click does.
                mCancel.setText(isForced ? R.string.quit_app : R.string.cancel);
                mTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.fw_examineing));
                mLine.setVisibility(View.GONE);
                mProgress.setVisibility(View.GONE);
                mProgress.setProgress(0);
                mPromt.setVisibility(View.GONE);
            }
            break;
            case VERSION_LATEST: {
                mImage.setImageResource(R.drawable.all_ic_hardware);
                mMessage.setVisibility(View.GONE);
                mGuide.setVisibility(View.GONE);
                mSure.setVisibility(View.VISIBLE);
                // Only the confirm button is shown here, and in this state its click simply
                // dismisses the dialog.
                mCancel.setVisibility(View.INVISIBLE);
                mSure.setText(FrameworksStringUtils.getInstance().getString(R.string.sure));
                mTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.fw_latest));
                mLine.setVisibility(View.GONE);
                mProgress.setVisibility(View.GONE);
                mProgress.setProgress(0);
                mPromt.setVisibility(View.GONE);
            }
            break;
            case VERSION_FAIL: {
                mImage.setImageResource(R.drawable.all_ic_error);
                mMessage.setVisibility(View.GONE);
                mGuide.setVisibility(View.GONE);
                mSure.setVisibility(View.VISIBLE);
                mCancel.setVisibility(View.VISIBLE);
                mSure.setText(FrameworksStringUtils.getInstance().getString(R.string.retry));
                mCancel.setText(isForced ? R.string.quit_app : R.string.cancel);
                // The numeric error code is formatted into the title as a string.
                mTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.fw_request_fail, mErrorCode + ""));
                mLine.setVisibility(View.GONE);
                mProgress.setVisibility(View.GONE);
                mProgress.setProgress(0);
                mPromt.setVisibility(View.GONE);
            }
            break;
            case VERSION_SUCCESS: {
                mImage.setImageResource(R.drawable.all_ic_hardware);
                mMessage.setVisibility(View.VISIBLE);
                mGuide.setVisibility(View.GONE);
                mSure.setVisibility(View.VISIBLE);
                mCancel.setVisibility(View.VISIBLE);
                // Reads the cached upgrade result, which is present because every path into this
                // state stores or checks it first.
                mTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.find_app_version, "v" + Groups.getInstance().getFirmwareUpgradeResultData().version));
                mMessage.setText(Groups.getInstance().getFirmwareUpgradeResultData().cNNote);
                mCancel.setText(isForced ? R.string.quit_app : R.string.cancel);
                mLine.setVisibility(View.VISIBLE);

                // Converts bytes to megabytes and rounds to two decimals; for example, 12345678
                // bytes gives 11.7737, then Math.round(1177.37) = 1177, which is 11.77.
                float fileSize = Groups.getInstance().getFirmwareUpgradeResultData().fileSize / 1024f / 1024f;
                fileSize = Math.round(fileSize * 100) / 100f;
                mSure.setText(FrameworksStringUtils.getInstance().getString(R.string.at_noce_down, fileSize));
                mProgress.setVisibility(View.GONE);
                mProgress.setProgress(0);
                // The do-not-prompt checkbox is hidden for forced upgrades, where cancel quits the
                // app and never reads it.
                mPromt.setVisibility(Groups.getInstance().getFirmwareUpgradeResultData().forced ? View.GONE : View.VISIBLE);
            }
            break;
            case DOWNLOAD_FAIL: {
                mImage.setImageResource(R.drawable.all_ic_error);
                mTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.fw_download_fail_title, mErrorCode + ""));
                mMessage.setVisibility(View.VISIBLE);
                mMessage.setText(Groups.getInstance().getFirmwareUpgradeResultData().cNNote);
                mGuide.setVisibility(View.GONE);
                mLine.setVisibility(View.VISIBLE);
                mSure.setVisibility(View.VISIBLE);
                mSure.setText(FrameworksStringUtils.getInstance().getString(R.string.retry));
                mCancel.setVisibility(View.VISIBLE);
                mCancel.setText(isForced ? R.string.quit_app : R.string.cancel);
                mProgress.setVisibility(View.GONE);
                mPromt.setVisibility(View.GONE);
            }
            break;
            case DOWNLOAD_UPDATING: {
                mImage.setImageResource(R.drawable.all_ic_hardware);
                // The title carries the current download percentage.
                mTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.down_value, mProgressBarValue));
                mMessage.setText(Groups.getInstance().getFirmwareUpgradeResultData().cNNote);
                mMessage.setVisibility(View.VISIBLE);
                mGuide.setVisibility(View.GONE);
                mLine.setVisibility(View.GONE);
                mSure.setVisibility(View.INVISIBLE);
                // Cancel visibility is not set here, so it keeps the visible state from
                // VERSION_SUCCESS or DOWNLOAD_FAIL, the states that start a download.
                mCancel.setText(isForced ? R.string.quit_app : R.string.cancel);
                mProgress.setVisibility(View.VISIBLE);
                mProgress.setProgress(mProgressBarValue);
                mPromt.setVisibility(View.GONE);
            }
            break;
            case DOWNLOAD_SUCCESS: {
                mImage.setImageResource(R.drawable.all_ic_hardware);
                mTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.fw_download_completed));
                mMessage.setVisibility(View.VISIBLE);
                mMessage.setText(Groups.getInstance().getFirmwareUpgradeResultData().cNNote);
                mGuide.setVisibility(View.GONE);
                mCancel.setVisibility(View.VISIBLE);
                mLine.setVisibility(View.VISIBLE);
                mSure.setVisibility(View.VISIBLE);
                mSure.setText(FrameworksStringUtils.getInstance().getString(R.string.fw_upgrade_confirm));
                mCancel.setText(isForced ? R.string.quit_app : R.string.cancel);
                mProgress.setVisibility(View.GONE);
                mProgress.setProgress(0);
                mPromt.setVisibility(View.GONE);
            }
            break;
            case BATTERY_LOW: {
                mImage.setImageResource(R.drawable.all_ic_error);
                mTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.battery_low));
                mMessage.setVisibility(View.VISIBLE);
                mGuide.setVisibility(View.GONE);
                mMessage.setText(FrameworksStringUtils.getInstance().getString(R.string.battery_low_explain));
                mLine.setVisibility(View.VISIBLE);
                mSure.setVisibility(View.VISIBLE);
                // Cancel is hidden, so confirm, which goes back to DOWNLOAD_SUCCESS, is the only
                // way out of this screen.
                mCancel.setVisibility(View.GONE);
                mSure.setText(FrameworksStringUtils.getInstance().getString(R.string.sure));
                mProgress.setVisibility(View.GONE);
                mPromt.setVisibility(View.GONE);
            }
            break;
            case FIRMWARE_UPDATEING: {
                mImage.setImageResource(R.drawable.all_ic_hardware);
                mTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.fw_updateing, mProgressBarValue));
                mMessage.setVisibility(View.VISIBLE);
                mMessage.setText(FrameworksStringUtils.getInstance().getString(R.string.fw_update_explain));
                mGuide.setVisibility(View.GONE);
                mLine.setVisibility(View.GONE);
                // Both buttons are hidden and back is ignored in this state, so the user cannot
                // leave while the upload runs.
                mSure.setVisibility(View.GONE);
                mCancel.setVisibility(View.GONE);
                mProgress.setProgress(mProgressBarValue);
                mProgress.setVisibility(View.VISIBLE);
                mPromt.setVisibility(View.GONE);
            }
            break;
            case FIRMWARE_FAIL: {
                mImage.setImageResource(R.drawable.all_ic_error);
                mTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.fw_update_fail, mErrorCode + ""));
                mMessage.setVisibility(View.VISIBLE);
                mMessage.setText(FrameworksStringUtils.getInstance().getString(R.string.fw_update_explain));
                mGuide.setVisibility(View.GONE);
                mLine.setVisibility(View.VISIBLE);
                // Confirm is hidden, so cancel is the only action after a failed upload.
                mSure.setVisibility(View.GONE);
                mCancel.setVisibility(View.VISIBLE);
                mProgress.setVisibility(View.GONE);
                mPromt.setVisibility(View.GONE);
            }
            break;
            case FIRMWARE_SUCCESS: {
                mImage.setImageResource(R.drawable.alert_ic_switchmode_android);
                mTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.fw_update_success_title));
                mMessage.setVisibility(View.VISIBLE);
                mMessage.setText(FrameworksStringUtils.getInstance().getString(R.string.fw_update_success_description));
                mGuide.setVisibility(View.GONE);
                mLine.setVisibility(View.VISIBLE);
                // No buttons are shown; the dialog is closed by the camera-status handler once the
                // camera reports READY.
                mSure.setVisibility(View.GONE);
                mCancel.setVisibility(View.GONE);
                mProgress.setVisibility(View.GONE);
                mPromt.setVisibility(View.GONE);
            }
            break;
            default:
                break;
        }
    }

    private void checkFirmwareUpdate() {
        // Shows the querying screen before the request. Each callback checks that the activity
        // still exists before posting work to the UI thread, because a callback can arrive after
        // the screen has gone.
        updateUI(Status.VERSION_QUERYING);
        AirRxNetworkHelper.pack(AirApi.upgradeFirmware("one_android_firmware"), FwUpgradeResultData.class).subscribe(new InstaApiSubscriber<FwUpgradeResultData>() {
            @Override
            public void onApiSuccess(final FwUpgradeResultData resultData) {
                // The result is cached in Groups before the activity check, so it is kept even if
                // this dialog can no longer show it.
                Groups.getInstance().setFirmwareUpgradeResultData(resultData);
                if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing()) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A newer version needs its file path resolved before VERSION_SUCCESS is
                        // shown; otherwise the latest-version screen appears.
                        if (FirmwareVersionUtils.hasLaterFirmwareVersion()) {
                            resolveFirmwareData();
                            updateUI(Status.VERSION_SUCCESS);
                        } else {
                            updateUI(Status.VERSION_LATEST);
                        }
                    }
                });
            }

            @Override
            public void onApiError(final InstaApiError instaApiError) {
                if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing()) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The API error code is kept so the VERSION_FAIL title can show it.
                        mErrorCode = instaApiError.errorCode;
                        updateUI(Status.VERSION_FAIL);
                    }
                });
            }

            @Override
            public void onPlainError(Throwable throwable) {
                if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing()) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Failures that are not API errors show the generic error code instead.
                        mErrorCode = FrameworksAppConstants.ErrorCode.ERROR;
                        updateUI(Status.VERSION_FAIL);
                    }
                });
            }
        });
    }

    private void resolveFirmwareData() {
        //filePath
        String downloadUrl = Groups.getInstance().getFirmwareUpgradeResultData().downloadUrl;
        // Sets isForced and mFilePath from the cached result. The file name is the last "/"
        // segment of the download URL, so a URL ending in "/a/fw_1.bin" gives the firmware boot
        // directory plus "/fw_1.bin".
        isForced = Groups.getInstance().getFirmwareUpgradeResultData().forced;
        mFilePath = AirFileManager.getInstance().getFwAirBootDir().getAbsolutePath() +
                "/" + downloadUrl.split("/")[downloadUrl.split("/").length - 1];
    }

    private boolean checkMd5(File file) {
        String md5 = "";
        try {
            // Hashes the whole file and compares it case-insensitively with the expected fileMd5,
            // so upper- or lower-case hex from the server both match; a read error is only
            // printed.
            md5 = MD5Util.getFileMD5String(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return md5.equalsIgnoreCase(Groups.getInstance().getFirmwareUpgradeResultData().fileMd5);
    }

    private void downloadFirmware() {
        mDownloadParams = new DownloadParams();
        // The target path comes from mFilePath, so resolveFirmwareData must have run before this.
        mDownloadParams.mUri = Uri.parse(Groups.getInstance().getFirmwareUpgradeResultData().downloadUrl);
        mDownloadParams.mFilePath = mFilePath;
        // A new id for each attempt means late events from a stopped earlier download do not match
        // and are ignored.
        mFirmwareDownloadEventId = FrameworksApplication.getInstance().getEventId();

        // 存在 并且 md5校验失败
        if (FileUtil.isExist(mFilePath) && !checkMd5(new File(mFilePath))) {
            // A leftover file whose MD5 does not match is deleted before the new download starts.
            new File(mFilePath).delete();
        }
        AirDownloadManager.getInstance().startDownload(mFirmwareDownloadEventId, mDownloadParams);
    }

    private void updateFirmware() {
        // Takes a new upload id, resets progress and shows the upload screen before starting, so
        // the first progress events redraw from 0.
        mUploadFirmwareEventId = FrameworksApplication.getInstance().getEventId();
        mProgressBarValue = 0;
        updateUI(Status.FIRMWARE_UPDATEING);
        AirUploadManager.getInstance().uploadFirmwareToCamera(mUploadFirmwareEventId, mFilePath, "http://127.0.0.1:9099/upload_fw");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirDownloadResultEvent(AirDownloadResultEvent event) {
        // A result with code 0 is still checked for file presence and MD5; a mismatch is reported
        // as a download failure with its own code, which the title then shows.
        if (event.getEventId() == mFirmwareDownloadEventId) {
            if (event.getErrorCode() == 0) {
                // 存在 并且 md5校验通过
                if (FileUtil.isExist(mFilePath) && checkMd5(new File(mFilePath))) {
                    updateUI(Status.DOWNLOAD_SUCCESS);
                } else {
                    mErrorCode = -4000;
                    updateUI(Status.DOWNLOAD_FAIL);
                }
            } else {
                // Any non-zero code from the download manager is shown in the DOWNLOAD_FAIL title.
                mErrorCode = event.getErrorCode();
                updateUI(Status.DOWNLOAD_FAIL);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirDownloadProgressEvent(AirDownloadProgressEvent event) {
        if (event.getEventId() == mFirmwareDownloadEventId) {
            int soFarBytes = event.getSoFarBytes();
            int totalBytes = event.getTotalBytes();
            // The percentage is truncated toward zero; for example, 3000000 of 12000000 bytes
            // gives 25, and 2999999 of 12000000 gives 24.
            mProgressBarValue = (int) (soFarBytes / (float) totalBytes * 100);
            updateUI(Status.DOWNLOAD_UPDATING);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirUploadFirmwareProgressEvent(AirUploadFirmwareProgressEvent event) {
        if (event.getEventId() == mUploadFirmwareEventId) {
            // Upload progress already arrives as a percentage and is shown as it is.
            mProgressBarValue = event.mProgress;
            updateUI(Status.FIRMWARE_UPDATEING);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirUploadFirmwareEvent(AirUploadFirmwareEvent event) {
        if (event.getEventId() == mUploadFirmwareEventId) {
            // Code 0 records the success in analytics and shows the success screen; any other code
            // is kept and shown in FIRMWARE_FAIL.
            if (event.getErrorCode() == 0) {
                UmengSettingAnalystic.settingFirmwareUpgradeSuccess();
                updateUI(Status.FIRMWARE_SUCCESS);
            } else {
                mErrorCode = event.getErrorCode();
                updateUI(Status.FIRMWARE_FAIL);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCameraStatusChangeEvent(AirCameraStatusChangeEvent event) {
        // Only status events with id -100 are considered. Before success, a camera that becomes
        // ABSENT closes the dialog; after success, the dialog waits for the camera to report READY
        // and then closes.
        if (event.getEventId() == -100) {
            if (AirCamera.getInstance().getCameraStatus() == AirCamera.CameraStatus.ABSENT && mStatus != Status.FIRMWARE_SUCCESS) {
                dismiss();
            } else if (AirCamera.getInstance().getCameraStatus() == AirCamera.CameraStatus.READY && mStatus == Status.FIRMWARE_SUCCESS) {
                dismiss();
            }
        }
    }

}
