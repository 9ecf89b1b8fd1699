/*
 * Drives a capture screen for the camera behind AirCameraBle, turning view events into camera
 * commands and camera status changes into view updates. User choices are first stored in the
 * AirCaptureBleManager singleton, keyed by the current mode and often by the current exposure. The
 * private update helpers then read those values back and push them to the AirCameraBle singleton.
 * start() must run first: it registers this presenter as the camera's status callback and picks
 * the initial mode from the camera's own record and timelapse state. Camera events arrive in
 * onAirCameraBleStatusChange, which reacts only to the parts the camera flags as changed, and
 * destroy() unregisters and disconnects.
 */
package com.melsatra.insta360.mvp.presenter;

import android.location.Location;

import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.Gps;
import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.insta360.Groups;
import com.melsatra.insta360.R;
import com.melsatra.insta360.analytics.umeng.UmengCaptureBleAnalytics;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.view.toast.AirToast;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.model.camera.AirCameraBle;
import com.melsatra.insta360.model.camera.settings.Exposure;
import com.melsatra.insta360.model.camera.settings.Shutter;
import com.melsatra.insta360.model.camera.settings.TimeLapseParams;
import com.melsatra.insta360.model.camera.settings.WB;
import com.melsatra.insta360.model.manager.AirCaptureBleManager;
import com.melsatra.insta360.model.manager.AirCaptureBleManager.CaptureBleMode;
import com.melsatra.insta360.model.manager.AirFileManager;
import com.melsatra.insta360.model.manager.AirLocationManager;
import com.melsatra.insta360.mvp.contract.CaptureBleContract;

import java.io.File;

/**
 * Serves both as the view's presenter and as the camera's status listener, so both roles share
 * mMode and the thumbnail path; all camera and settings access goes through singletons.
 */
public class CaptureBlePresenter implements CaptureBleContract.Presenter,
        AirCameraBle.IAirCameraBleStatusChangeCallback {

    private static final Logger sLogger = Logger.getLogger(CaptureBlePresenter.class);

    /**
     * Set once in the constructor, which also hands this presenter to the view so the view can
     * call back into it.
     */
    private CaptureBleContract.View mView;

    /**
     * Current shooting mode, null until start() runs. It is the key under which most settings are
     * read and written, so every setting handler acts on whichever mode is showing.
     */
    private CaptureBleMode mMode;

    // 用于获取缩略图时区分是否同一个路径
    private String mPhotoPathForMiniThumb;

    public CaptureBlePresenter(CaptureBleContract.View view) {
        mView = view;
        mView.setPresenter(this);
    }

    @Override
    public void start() {
        UmengCaptureBleAnalytics.captureBleEntered();

        // Registering here routes later camera status changes into onAirCameraBleStatusChange;
        // destroy() undoes it.
        AirCameraBle.getInstance().setAirCameraBleCallback(this);

        // Battery level is scaled with integer division: a level of 100 gives 99/10 = 9 and 55
        // gives 5, while 1 and 0 both give 0 because Java truncates toward zero.
        mView.init((AirCameraBle.getInstance().getBatteryLevel() - 1) / 10);

        // 进入页面时
        // 检查相机录像及延时录影/间隔拍摄状态
        // 若在录像中，则界面显示为录像模式
        // 若在延时录影/间隔拍摄中，则显示为对应模式
        // 否则，界面显示为拍照模式
        if (AirCameraBle.getInstance().getRecordStatus() == AirCameraBle.RecordStatus.RECORDING
                || AirCameraBle.getInstance().getRecordStatus() == AirCameraBle.RecordStatus.STOPPING) {
            // STOPPING counts as recording too, so a screen reopened while the camera is still
            // finishing a clip shows the record UI with the camera's elapsed time.
            mMode = CaptureBleMode.RECORD;
            mView.showAsRecord((int) AirCameraBle.getInstance().getRecordTimeMillis());
        } else if (AirCameraBle.getInstance().getTimelapseStatus() == AirCameraBle.TimelapseStatus.TIMELAPSING
                || AirCameraBle.getInstance().getTimelapseStatus() == AirCameraBle.TimelapseStatus.STOPPING) {
            // The camera reports which kind of timelapse is running, and the true/false passed to
            // getTimelapseParams picks the matching parameter set, the same flag
            // updateTimelapseParams sends.
            if (AirCameraBle.getInstance().isIsTimeLapseVideo()) {
                mMode = CaptureBleMode.TIMELAPSE;
                mView.showAsTimeLapse((int) AirCameraBle.getInstance().getTimelapseTimeMillis()
                        , AirCameraBle.getInstance().getTimelapseParams(true).mDurationInS
                        , AirCameraBle.getInstance().getTimelapseParams(true).mIntervalInMs);
            } else {
                mMode = CaptureBleMode.INTERVAL_SHOOTING;
                mView.showAsIntervalShooting((int) AirCameraBle.getInstance().getTimelapseTimeMillis()
                        , AirCameraBle.getInstance().getTimelapseParams(false).mDurationInS
                        , AirCameraBle.getInstance().getTimelapseParams(false).mIntervalInMs);
            }
        } else {
            // No settings are pushed to the camera on entry; that happens only on later mode
            // switches or setting changes.
            mMode = CaptureBleMode.CAPTURE;
            mView.showAsCapture();
        }
    }

    @Override
    public void destroy() {
        // Clearing the callback before disconnecting means status changes after this point no
        // longer reach this presenter or its view.
        AirCameraBle.getInstance().setAirCameraBleCallback(null);

        AirCameraBle.getInstance().disconnectDevice();
    }

    @Override
    public void onCaptureModeSelected() {
        // Selecting the mode already shown is a no-op, so no analytics event is logged and no
        // settings are resent.
        if (mMode == CaptureBleMode.CAPTURE) {
            return;
        }
        UmengCaptureBleAnalytics.captureBleModeSwitchToCapture();

        mMode = CaptureBleMode.CAPTURE;
        mView.showAsCapture();

        // Clearing the path makes any thumbnail request still in flight discard its answer,
        // because its callback finds a mismatch and, seeing null, requests nothing more.
        mPhotoPathForMiniThumb = null;

        // Switching mode resends every setting because the stored values are kept per mode.
        updateSettings();
    }

    @Override
    public void onRecordModeSelected() {
        if (mMode == CaptureBleMode.RECORD) {
            return;
        }
        UmengCaptureBleAnalytics.captureBleModeSwitchToRecord();

        mMode = CaptureBleMode.RECORD;
        // Passes -1 where start() passes the camera's elapsed record time, since this switch does
        // not come from a running recording.
        mView.showAsRecord(-1);

        mPhotoPathForMiniThumb = null;

        updateSettings();
    }

    @Override
    public void onTimeLapseModeSelected() {
        if (mMode == CaptureBleMode.TIMELAPSE) {
            return;
        }
        UmengCaptureBleAnalytics.captureBleModeSwitchToTimeLapse();

        mMode = CaptureBleMode.TIMELAPSE;
        // Duration and interval come from the values stored for TIMELAPSE in the settings manager,
        // not from the camera as in start().
        mView.showAsTimeLapse(-1, AirCaptureBleManager.getInstance().getTimeLapseParams(mMode).mDurationInS
                , AirCaptureBleManager.getInstance().getTimeLapseParams(mMode).mIntervalInMs);

        mPhotoPathForMiniThumb = null;

        updateSettings();
    }

    @Override
    public void onIntervalShootingModeSelected() {
        if (mMode == CaptureBleMode.INTERVAL_SHOOTING) {
            return;
        }
        UmengCaptureBleAnalytics.captureBleModeSwitchToIntervalShooting();

        mMode = CaptureBleMode.INTERVAL_SHOOTING;
        // Interval shooting keeps its own stored parameter set, separate from time-lapse video.
        mView.showAsIntervalShooting(-1, AirCaptureBleManager.getInstance().getTimeLapseParams(mMode).mDurationInS
                , AirCaptureBleManager.getInstance().getTimeLapseParams(mMode).mIntervalInMs);

        mPhotoPathForMiniThumb = null;

        updateSettings();
    }

    @Override
    public void onShutterClicked() {
        // 关闭设置弹窗
        mView.dismissAllCaptureSettingPopupWindows();
        // 关闭设置界面
        mView.dismissCaptureSettings(mMode);

        // 若相机存储状态有问题，则报错，不进行操作
        int cameraStorageState = AirCameraBle.getInstance().getStorageCardState();
        // Any nonzero storage state stops the press before mode dispatch, and the state code is
        // handed to the view to choose the error shown.
        if (cameraStorageState != 0) {
            sLogger.d("camera storage card state is " + AirCameraBle.getInstance().getStorageCardState());
            mView.showCameraStorageError(AirCameraBle.getInstance().getStorageCardState());
            return;
        }

        // The one shutter button means a single shot in CAPTURE and a start/stop toggle in the
        // other three modes.
        switch (mMode) {

            case CAPTURE:

                // 拍照点击
                UmengCaptureBleAnalytics.captureBleDoCapture();

                // 若正在拍照倒计时
                // 则立即结束倒计时，进行拍照
                // 否则，
                // 若有延迟，开始倒计时
                // 否则，直接开始拍照
                if (mView.isCaptureCountingDown()) {
                    // A second press during the countdown cancels it and shoots at once, so the
                    // delay can be skipped.
                    mView.stopCaptureCountDown();
                    // 开始拍照
                    mView.onCaptureStart();
                    // The timeout is derived from the current shutter setting, and the metadata is
                    // built fresh for every shot with the current location and time.
                    AirCameraBle.getInstance().takeCapture(AirCaptureBleManager.getInstance().getImageMode()
                            , getCaptureTimeout(), getExtraMetaData());
                } else {
                    // With a latency of, say, 3, the view runs the countdown and calls
                    // onCaptureCountDownOver when it ends, which takes the photo; a latency of 0
                    // shoots immediately.
                    if (AirCaptureBleManager.getInstance().getLatency() > 0) {
                        // 开始倒计时
                        mView.startCaptureCountDown(AirCaptureBleManager.getInstance().getLatency());
                    } else {
                        // 开始拍照
                        mView.onCaptureStart();
                        AirCameraBle.getInstance().takeCapture(AirCaptureBleManager.getInstance().getImageMode()
                                , getCaptureTimeout(), getExtraMetaData());
                    }
                }

                break;

            case RECORD:

                // 获取录像状态
                AirCameraBle.RecordStatus status = AirCameraBle.getInstance().getRecordStatus();
                sLogger.d("when shutter clicked, recordStatus is " + status);

                // Metadata is attached when recording stops rather than when it starts, so its
                // creation time is the stop time.
                if (status == AirCameraBle.RecordStatus.RECORDING) {
                    AirCameraBle.getInstance().stopRecord(getExtraMetaData());
                } else {
                    UmengCaptureBleAnalytics.captureBleDoRecord();

                    AirCameraBle.getInstance().startRecord();
                }

                break;

            case TIMELAPSE:
            case INTERVAL_SHOOTING:

                AirCameraBle.TimelapseStatus timelapseStatus = AirCameraBle.getInstance().getTimelapseStatus();
                sLogger.d("when shutter clicked, timelapseStatus is " + timelapseStatus);

                // Timelapse stop is sent without metadata, unlike recording.
                if (timelapseStatus == AirCameraBle.TimelapseStatus.TIMELAPSING) {
                    AirCameraBle.getInstance().stopTimelapse();
                } else {
                    // Sends true for TIMELAPSE and false for INTERVAL_SHOOTING, the same flag
                    // updateTimelapseParams uses for the parameters.
                    AirCameraBle.getInstance().startTimelapse(mMode == CaptureBleMode.TIMELAPSE);
                }

                break;
        }
    }

    @Override
    public void onCaptureCountDownOver() {
        // Called by the view when the countdown started in onShutterClicked ends; it repeats the
        // capture steps used there, so a change to how a capture starts belongs in all three
        // places.
        mView.onCaptureStart();
        AirCameraBle.getInstance().takeCapture(AirCaptureBleManager.getInstance().getImageMode()
                , getCaptureTimeout(), getExtraMetaData());
    }

    @Override
    public void setCaptureSettingsChecked(boolean checked) {
        // Closing the panel also closes any open setting popup, so no popup outlives the panel.
        if (checked) {
            mView.showCaptureSettings(mMode);
        } else {
            mView.dismissAllCaptureSettingPopupWindows();
            mView.dismissCaptureSettings(mMode);
        }
    }

    @Override
    public void onExposureSettingsClicked(boolean checked) {
        // All popups are closed first, so opening one of these setting popups replaces any other,
        // and unchecking the button just leaves them all closed.
        mView.dismissAllCaptureSettingPopupWindows();
        if (checked) {
            mView.showExposurePopupWindow(AirCaptureBleManager.getInstance().getSupportedExposureList(mMode)
                    , AirCaptureBleManager.getInstance().getExposure(mMode));
        }
    }

    @Override
    public void onExposureSelected(Exposure exposure) {
        // The new exposure is sent together with the ISO and shutter stored for that exposure in
        // the current mode.
        AirCaptureBleManager.getInstance().setExposure(mMode, exposure);
        mView.updateCaptureSettings(mMode);

        updateExposureAndISOAndShutter();
    }

    @Override
    public void onLatencySettingsClicked(boolean checked) {
        mView.dismissAllCaptureSettingPopupWindows();
        if (checked) {
            mView.showLatencyPopupWindow(AirCaptureBleManager.getInstance().getSupportedLatencyList()
                    , AirCaptureBleManager.getInstance().getLatency());
        }
    }

    @Override
    public void onLatencySelected(int latency) {
        // Latency is a single value shared by all modes; in this presenter it only decides the
        // countdown, and updateLatency sends nothing to the camera.
        AirCaptureBleManager.getInstance().setLatency(latency);
        mView.updateCaptureSettings(mMode);

        updateLatency();
    }

    @Override
    public void onEvSettingsClicked(boolean checked) {
        mView.dismissAllCaptureSettingPopupWindows();
        if (checked) {
            // Both the choice list and the current EV are looked up for the current mode and its
            // current exposure, so the list can differ between exposures.
            mView.showEvPopupWindow(AirCaptureBleManager.getInstance().getSupportedEvSettingList(mMode
                            , AirCaptureBleManager.getInstance().getExposure(mMode))
                    , AirCaptureBleManager.getInstance().getEVSetting(mMode
                            , AirCaptureBleManager.getInstance().getExposure(mMode)));
        }
    }

    @Override
    public void onEvSelected(int ev) {
        // The EV is stored under the current mode and exposure, so switching exposure later brings
        // back the EV stored for that exposure.
        AirCaptureBleManager.getInstance().setEVSetting(mMode
                , AirCaptureBleManager.getInstance().getExposure(mMode), ev);
        mView.updateCaptureSettings(mMode);

        updateEV();
    }

    @Override
    public void onWBSettingsClicked(boolean checked) {
        mView.dismissAllCaptureSettingPopupWindows();
        if (checked) {
            mView.showWBPopupWindow(AirCaptureBleManager.getInstance().getSupportedWBList(mMode
                            , AirCaptureBleManager.getInstance().getExposure(mMode))
                    , AirCaptureBleManager.getInstance().getWB(mMode
                            , AirCaptureBleManager.getInstance().getExposure(mMode)));
        }
    }

    @Override
    public void onWBSelected(WB wb) {
        // White balance is stored per mode and exposure in the same way as EV.
        AirCaptureBleManager.getInstance().setWB(mMode
                , AirCaptureBleManager.getInstance().getExposure(mMode), wb);
        mView.updateCaptureSettings(mMode);

        updateWB();
    }

    @Override
    public void onISOSettingsClicked(boolean checked) {
        mView.dismissAllCaptureSettingPopupWindows();
        if (checked) {
            mView.showISOPopupWindow(AirCaptureBleManager.getInstance().getSupportedISOList(mMode
                            , AirCaptureBleManager.getInstance().getExposure(mMode))
                    , AirCaptureBleManager.getInstance().getISO(mMode
                            , AirCaptureBleManager.getInstance().getExposure(mMode)));
        }
    }

    @Override
    public void onISOSelected(int iso) {
        // ISO goes to the camera in one call together with exposure and shutter, so changing any
        // of the three resends all three.
        AirCaptureBleManager.getInstance().setISO(mMode
                , AirCaptureBleManager.getInstance().getExposure(mMode), iso);
        mView.updateCaptureSettings(mMode);

        updateExposureAndISOAndShutter();
    }

    @Override
    public void onShutterSettingsClicked(boolean checked) {
        mView.dismissAllCaptureSettingPopupWindows();
        if (checked) {
            mView.showShutterPopupWindow(AirCaptureBleManager.getInstance().getSupportedShutterList(mMode
                            , AirCaptureBleManager.getInstance().getExposure(mMode))
                    , AirCaptureBleManager.getInstance().getShutter(mMode
                            , AirCaptureBleManager.getInstance().getExposure(mMode)));
        }
    }

    @Override
    public void onShutterSelected(Shutter shutter) {
        AirCaptureBleManager.getInstance().setShutter(mMode
                , AirCaptureBleManager.getInstance().getExposure(mMode), shutter);
        mView.updateCaptureSettings(mMode);

        updateExposureAndISOAndShutter();
    }

    @Override
    public void onRAWChecked(boolean checked) {
        // RAW is stored without a mode key, and updateRAW only logs it, so this handler sends no
        // camera command.
        AirCaptureBleManager.getInstance().setRawMode(checked);
        mView.updateCaptureSettings(mMode);

        updateRAW();

        if (checked) {
            UmengCaptureBleAnalytics.captureBleEnableRawMode();
        }
    }

    @Override
    public void onLOGChecked(boolean checked) {
        // LOG is stored without a mode key here but read back per mode in updateLOG, which does
        // send it to the camera.
        AirCaptureBleManager.getInstance().setLogMode(checked);
        mView.updateCaptureSettings(mMode);

        updateLOG();

        if (checked) {
            UmengCaptureBleAnalytics.captureBleEnableLogMode();
        }
    }

    @Override
    public void onDurationClicked() {
        mView.showDurationPopupWindow(AirCaptureBleManager.getInstance().getTimeLapseParams(mMode).mDurationInS);
    }

    @Override
    public void onDurationConfirm(int durationS) {
        // Only the duration changes and the stored interval is carried over: stored (600, 1000)
        // and a confirmed 300 gives (300, 1000).
        TimeLapseParams timeLapseParams = new TimeLapseParams(durationS
                , AirCaptureBleManager.getInstance().getTimeLapseParams(mMode).mIntervalInMs);
        AirCaptureBleManager.getInstance().setTimeLapseParams(mMode, timeLapseParams);
        // The popup is closed with values read back from the manager, so the view shows what was
        // stored.
        mView.dismissDurationPopupWindow(mMode, AirCaptureBleManager.getInstance().getTimeLapseParams(mMode).mDurationInS
                , AirCaptureBleManager.getInstance().getTimeLapseParams(mMode).mIntervalInMs);

        updateTimelapseParams();

        UmengCaptureBleAnalytics.captureBleDurationSelected(mMode);
    }

    @Override
    public void onDurationCancel() {
        // Cancel closes the popup with the stored values and leaves both the settings and the
        // camera untouched.
        mView.dismissDurationPopupWindow(mMode, AirCaptureBleManager.getInstance().getTimeLapseParams(mMode).mDurationInS
                , AirCaptureBleManager.getInstance().getTimeLapseParams(mMode).mIntervalInMs);
    }

    @Override
    public void onIntervalClicked() {
        mView.showIntervalPopupWindow(AirCaptureBleManager.getInstance().getTimeLapseParams(mMode).mIntervalInMs);
    }

    @Override
    public void onIntervalConfirm(int intervalMs) {
        // Only the interval changes and the stored duration is kept: stored (600, 1000) and a
        // confirmed 2000 gives (600, 2000).
        TimeLapseParams timeLapseParams = new TimeLapseParams(AirCaptureBleManager.getInstance()
                .getTimeLapseParams(mMode).mDurationInS, intervalMs);
        AirCaptureBleManager.getInstance().setTimeLapseParams(mMode, timeLapseParams);
        mView.dismissIntervalPopupWindow(mMode, AirCaptureBleManager.getInstance().getTimeLapseParams(mMode).mDurationInS
                , AirCaptureBleManager.getInstance().getTimeLapseParams(mMode).mIntervalInMs);

        updateTimelapseParams();

        UmengCaptureBleAnalytics.captureBleIntervalSelected(mMode);
    }

    @Override
    public void onIntervalCancel() {
        mView.dismissIntervalPopupWindow(mMode, AirCaptureBleManager.getInstance().getTimeLapseParams(mMode).mDurationInS
                , AirCaptureBleManager.getInstance().getTimeLapseParams(mMode).mIntervalInMs);
    }

    // 更新所有设置信息
    private void updateSettings() {
        // The countdown is stopped first so a delayed photo from the previous mode cannot fire
        // after the switch.
        mView.stopCaptureCountDown();
        updateLatency();
        updateRAW();
        // When LOG is off, updateLOG already resends exposure, WB and EV, so the next three calls
        // send those values a second time.
        updateLOG();
        updateExposureAndISOAndShutter();
        updateEV();
        updateWB();
        updateTimelapseParams();
    }

    // 更新延迟信息
    private void updateLatency() {
        // Latency is only logged; nothing is sent to the camera.
        int latencyNew = AirCaptureBleManager.getInstance().getLatency();
        sLogger.d("latency is set to " + latencyNew + "s");
    }

    // 更新RAW信息
    private void updateRAW() {
        boolean isRawNew = AirCaptureBleManager.getInstance().getIsRawMode();
        sLogger.d("RAW is set to " + isRawNew);
    }

    // 更新LOG信息
    private void updateLOG() {

        boolean isLogNew = AirCaptureBleManager.getInstance().getIsLogMode(mMode);
        sLogger.d("LOG is set to " + isLogNew);
        // The LOG flag read for the current mode is the one sent to the camera, whatever mode it
        // was set under.
        AirCameraBle.getInstance().setPluginRecordLog(isLogNew);

        // 若关闭log设置，则更新与log相关的参数
        if (!isLogNew) {
            updateExposureAndISOAndShutter();
            updateWB();
            updateEV();
        }
    }

    // 更新曝光模式,ISO和快门
    private void updateExposureAndISOAndShutter() {

        // ISO and shutter are looked up under the exposure just read, so the three values sent
        // together belong to one exposure; the camera receives their mValue fields.
        Exposure exposureNew = AirCaptureBleManager.getInstance().getExposure(mMode);
        int isoNew = AirCaptureBleManager.getInstance().getISO(mMode, exposureNew);
        Shutter shutterNew = AirCaptureBleManager.getInstance().getShutter(mMode, exposureNew);
        sLogger.d("exposure, iso, shutter is set to " + exposureNew + ", " + isoNew + ", " + shutterNew);
        AirCameraBle.getInstance().setExposureModeAndISOAndShutter(mMode, exposureNew.mValue
                , isoNew, shutterNew.mValue);
    }

    // 更新 EV
    private void updateEV() {

        Exposure exposureNew = AirCaptureBleManager.getInstance().getExposure(mMode);
        // EV is looked up under the current exposure, so an exposure change alters which EV is
        // sent.
        int evSettingNew = AirCaptureBleManager.getInstance().getEVSetting(mMode, exposureNew);
        sLogger.d("evSetting is set to " + evSettingNew);
        AirCameraBle.getInstance().setExposureEV(mMode, evSettingNew);
    }

    // 更新 白平衡
    private void updateWB() {

        Exposure exposureNew = AirCaptureBleManager.getInstance().getExposure(mMode);
        WB wbNew = AirCaptureBleManager.getInstance().getWB(mMode, exposureNew);
        sLogger.d("wb is set to " + wbNew);
        AirCameraBle.getInstance().setWhiteBalance(mMode, wbNew.mValue);
    }

    // 更新 timelapse参数
    private void updateTimelapseParams() {

        // updateSettings calls this in every mode, so in CAPTURE and RECORD the parameters stored
        // for that mode are sent with false.
        TimeLapseParams timeLapseParamsNew = AirCaptureBleManager.getInstance().getTimeLapseParams(mMode);
        sLogger.d("timelapse params is set to " + timeLapseParamsNew);
        AirCameraBle.getInstance().setTimelapseParams(timeLapseParamsNew
                , mMode == CaptureBleMode.TIMELAPSE);
    }

    @Override
    public void changeBleDevice() {
        // Disconnects without clearing the status callback, unlike destroy(); the view then
        // handles choosing another device.
        AirCameraBle.getInstance().disconnectDevice();
        mView.onChangeBleDevice();
    }

    @Override
    public void onAirCameraBleStatusChange() {
        // Each section checks a changed-flag or a state on the same camera object, so one call can
        // update capture, record, timelapse and battery together.
        AirCameraBle camera = AirCameraBle.getInstance();

        // 当前拍照变化
        if (camera.onCaptureStatusChanged()) {
            // onCaptureStatusChanged marks a transition, and isCapturing tells whether it was a
            // start or an end.
            if (camera.isCapturing()) {
                // 拍照开始
                mView.showLoading();
            } else {
                // 拍照结束
                mView.hideLoading();
                int errorCode = AirCameraBle.getInstance().getCaptureErrorCode();
                // A nonzero code returns here, so the record, timelapse and battery sections of
                // the same call are not run.
                if (errorCode != 0) {
                    // 拍照失败
                    mView.onCaptureFail(errorCode);
                    return;
                }
                UmengCaptureBleAnalytics.captureBleCaptureSuccess();
                mView.onCaptureSuccess();

                // 获取缩略图
                if (mPhotoPathForMiniThumb == null) {
                    // A null path means no thumbnail request is pending, so one is started;
                    // otherwise only the path is replaced and the pending callback fetches the
                    // newest photo, so a burst of captures does not start one request per photo.
                    mPhotoPathForMiniThumb = camera.getCapturePath();
                    if (mPhotoPathForMiniThumb != null) {
                        getMiniThumbnail(mPhotoPathForMiniThumb);
                    }
                } else {
                    mPhotoPathForMiniThumb = camera.getCapturePath();
                }
            }
        }

        // 录像时间更新
        if (camera.getRecordStatus() == AirCameraBle.RecordStatus.RECORDING) {
            // Elapsed time is pushed on every status callback while RECORDING, not only on a state
            // change.
            mView.onRecordTimeChanged((int) AirCameraBle.getInstance().getRecordTimeMillis());
        }

        // 录像状态更新
        if (camera.onRecordStatusChanged()) {
            switch (camera.getRecordStatus()) {
                // The loading indicator shown while stopping is hidden again when the state
                // reaches IDLE.
                case STOPPING:
                    // 录像结束中
                    mView.showLoading();
                    break;
                case RECORDING:
                    // 录像开始
                    mView.onRecordStart();
                    break;
                case IDLE:
                    // 状态重置为空闲
                    mView.hideLoading();
                    // A stop the camera made by itself is reported with a warning toast and then
                    // counted and shown as a success, without checking the record error code.
                    if (camera.onInnerRecordStopped()) {
                        // 相机因内部原因停止录像
                        onOperationStoppedForCameraInnerReason();
                        UmengCaptureBleAnalytics.captureBleRecordSuccess(AirCameraBle.getInstance().getRecordTimeMillis());
                        mView.onRecordSuccess();
                    } else {
                        // 录像结束
                        int errorCode = AirCameraBle.getInstance().getRecordErrorCode();
                        // Same early return as for capture, skipping the remaining sections of
                        // this call.
                        if (errorCode != 0) {
                            // 录像失败
                            mView.onRecordFail(errorCode);
                            return;
                        }
                        UmengCaptureBleAnalytics.captureBleRecordSuccess(AirCameraBle.getInstance().getRecordTimeMillis());
                        mView.onRecordSuccess();
                    }

                    break;
            }
        }

        // 延时录影/间隔拍摄时间更新
        if (camera.getTimelapseStatus() == AirCameraBle.TimelapseStatus.TIMELAPSING) {
            // Elapsed time goes to the time-lapse or interval display depending on which kind the
            // camera says is running.
            if (camera.isIsTimeLapseVideo()) {
                mView.onTimeLapseTimeChanged((int) AirCameraBle.getInstance().getTimelapseTimeMillis());
            } else {
                mView.onIntervalShootingTimeChanged((int) AirCameraBle.getInstance().getTimelapseTimeMillis());
            }
        }

        // 延时录影/间隔拍摄状态更新
        if (camera.onTimelapseStatusChanged()) {
            switch (camera.getTimelapseStatus()) {
                case STOPPING:
                    // 延时录影/间隔拍摄结束中
                    mView.showLoading();
                    break;
                case TIMELAPSING:
                    // 延时录影/间隔拍摄开始
                    if (camera.isIsTimeLapseVideo()) {
                        mView.onTimeLapseStart();
                    } else {
                        mView.onIntervalShootingStart();
                    }
                    break;
                case IDLE:
                    // 状态重置为空闲
                    mView.hideLoading();
                    // The same inner-stop flag used for recording is checked here, with the same
                    // toast and success handling.
                    if (camera.onInnerRecordStopped()) {
                        // 相机因内部原因停止延时录影/间隔拍摄
                        onOperationStoppedForCameraInnerReason();
                        if (AirCameraBle.getInstance().isIsTimeLapseVideo()) {
                            mView.onTimeLapseSuccess();
                        } else {
                            mView.onIntervalShootingSuccess();
                        }
                    } else {
                        // 延时录影/间隔拍摄结束
                        int errorCode = AirCameraBle.getInstance().getTimelapseErrorCode();
                        if (errorCode != 0) {
                            // 延时录影/间隔拍摄失败
                            if (AirCameraBle.getInstance().isIsTimeLapseVideo()) {
                                mView.onTimeLapseFail(errorCode);
                            } else {
                                mView.onIntervalShootingFail(errorCode);
                            }
                            return;
                        }
                        if (AirCameraBle.getInstance().isIsTimeLapseVideo()) {
                            mView.onTimeLapseSuccess();
                        } else {
                            mView.onIntervalShootingSuccess();
                        }
                    }
                    break;
            }
        }

        // 电量信息变化
        if (camera.onBatteryLevelChanged()) {
            // Same scaling as in start(): a level of 100 gives 9.
            mView.onBatteryChange((camera.getBatteryLevel() - 1) / 10);
        }
    }

    // 相机因为内部原因停止操作时提示原因
    private void onOperationStoppedForCameraInnerReason() {
        // Codes 0 to 3 each pick a warning toast whose string resource names the reason; any other
        // code shows nothing.
        switch (AirCameraBle.getInstance().getInnerRecordStoppedErrorCode()) {
            case 0:
                mView.showToast(new AirToast().setInfoText(R.string.record_stop_for_over_time_limit).setType(AirToast.Type.Warn));
                break;
            case 1:
                mView.showToast(new AirToast().setInfoText(R.string.record_stop_for_storage_full).setType(AirToast.Type.Warn));
                break;
            case 2:
                mView.showToast(new AirToast().setInfoText(R.string.record_stop_for_other_situation).setType(AirToast.Type.Warn));
                break;
            case 3:
                mView.showToast(new AirToast().setInfoText(R.string.record_stop_for_over_file_number_limit).setType(AirToast.Type.Warn));
                break;
        }
    }

    // 获取当前拍照超时时长
    private int getCaptureTimeout() {
        // Adds 20 to the shutter value of the current mode and exposure and scales by 1000, so a
        // shutter value of 2 gives (2 + 20) * 1000 = 22000.
        return (int) ((AirCaptureBleManager.getInstance().getShutter(mMode
                , AirCaptureBleManager.getInstance().getExposure(mMode)).mValue + 20.0) * 1000.0);
    }

    private void getMiniThumbnail(String photoPath) {
        // The answer arrives through the callback, whose photoPath parameter shadows this method's
        // argument and holds the path the camera answered for.
        AirCameraBle.getInstance().getMiniThumbnail(photoPath, new AirCameraBle.IAirCameraBleGetMiniThumbnailCallback() {
            @Override
            public void onGetMiniThumbnailComplete(int errorCode, String photoPath, byte[] thumb) {
                // 若与离开之前的路径不同，则需要重新获取缩略图信息
                if (photoPath == null || !photoPath.equals(mPhotoPathForMiniThumb)) {
                    // Reached for a stale answer: a newer capture has replaced the path, so it is
                    // fetched again, while a path cleared by a mode switch ends the chain.
                    if (mPhotoPathForMiniThumb != null) {
                        getMiniThumbnail(mPhotoPathForMiniThumb);
                    }
                    return;
                }

                if (errorCode == 0) {
                    if (thumb != null) {
                        // Only one thumbnail file is kept, so the previous one at this fixed path
                        // is deleted and overwritten.
                        String thumbPath = AirFileManager.getInstance().getBleMiniThumbPath();
                        // 删除之前保存的缩略图
                        File lastThumbFile = new File(thumbPath);
                        if (lastThumbFile.exists()) {
                            lastThumbFile.delete();
                        }
                        // 保存缩略图
                        FileUtils.saveToFile(lastThumbFile, thumb);

                        // 更新offset信息
                        ARObject arObject = ARObject.create(thumbPath);
                        // The camera's media offset is written into the saved file's metadata
                        // before the view is told to load it.
                        arObject.setOffset(AirCameraBle.getInstance().getMediaOffset());
                        arObject.commit(ARObject.FORMAT_ONE);
                        mView.onThumbnailLoadSuccess(thumbPath);
                        // Clearing the path on every outcome lets the next capture start a fresh
                        // request.
                        mPhotoPathForMiniThumb = null;
                    } else {
                        // 缩略图数据为空
                        mView.onThumbnailLoadFail(-14013);
                        mPhotoPathForMiniThumb = null;
                    }
                } else {
                    // 获取缩略图失败
                    mView.onThumbnailLoadFail(-14019);
                    mPhotoPathForMiniThumb = null;
                }
            }
        });
    }

    private byte[] getExtraMetaData() {
        sLogger.d("get extra meta data");

        // Created with no file path because the data is only encoded and returned, never committed
        // to a file.
        ARObject arObject = ARObject.create(null);
        // The same fixed camera type, remote-control trigger source and no-logo option are written
        // into every record.
        arObject.setCameraType("Insta360 ONE");
        arObject.setTriggerSource(ExtraMetadata.TriggerSource.RemoteControl.getValue());
        arObject.setLogoType(ExtraMetadata.ExtraUserOptions.LogoType.NO_LOGO.getValue());

        // 获取当前GPS信息
        Gps gps = new Gps();
        Location location = AirLocationManager.getInstance().getCurrentLocation();
        // Without a location fix the Gps object is still attached, with its fields left unset.
        if (location != null) {
            gps.setAltitude(location.getAltitude());
            gps.setLatitude(location.getLatitude());
            gps.setLongitude(location.getLongitude());
        }
        arObject.setGps(gps);

        // The phone's clock at call time becomes the creation time, so a recording's metadata
        // carries its stop time.
        arObject.setCreationTime(System.currentTimeMillis());

        // 从group中获取IP信息
        if (Groups.getInstance().getFetchIPResultData() != null) {
            // The IP is added only when a fetch result is present in Groups; otherwise the field
            // stays unset.
            arObject.setIp(Groups.getInstance().getFetchIPResultData().ip);
        }

        ExtraMetadata extraMetadata = ARObject.bundleToExtraMetadata(arObject);
        // The bundle is encoded to protobuf bytes, which takeCapture and stopRecord receive as
        // their last argument.
        return ExtraMetadata.ADAPTER.encode(extraMetadata);
    }
}
