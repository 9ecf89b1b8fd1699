/*
 * Declares the view/presenter split for a remote capture screen driven over Bluetooth LE, covering
 * photo capture, recording, time-lapse and interval shooting. The presenter receives user actions:
 * mode choice, opening setting popups, picking values, and shutter taps. The view gets start,
 * success and fail events with error codes, elapsed-time updates for each timed mode, battery and
 * thumbnail updates, and the option lists that fill each setting popup.
 */
package com.melsatra.insta360.mvp.contract;

import com.melsatra.insta360.frameworks.ui.view.toast.AirToast;
import com.melsatra.insta360.model.camera.settings.EVSetting;
import com.melsatra.insta360.model.camera.settings.Exposure;
import com.melsatra.insta360.model.camera.settings.Shutter;
import com.melsatra.insta360.model.camera.settings.WB;
import com.melsatra.insta360.model.manager.AirCaptureBleManager;
import com.melsatra.insta360.mvp.presenter.IBasePresenter;
import com.melsatra.insta360.mvp.view.IBaseView;

import java.util.List;

public class CaptureBleContract {

    public interface View extends IBaseView<Presenter> {

        void init(int evCompensationDefault);

        void dismissAllCaptureSettingPopupWindows();

        /**
         * Capture settings are shown, hidden or refreshed for one
         * AirCaptureBleManager.CaptureBleMode at a time.
         */
        void dismissCaptureSettings(AirCaptureBleManager.CaptureBleMode mode);

        void showCaptureSettings(AirCaptureBleManager.CaptureBleMode mode);

        void updateCaptureSettings(AirCaptureBleManager.CaptureBleMode mode);

        void onChangeBleDevice();

        void onBatteryChange(int battery);

        void onCaptureStart();

        void onCaptureSuccess();

        void onCaptureFail(int errorCode);

        /**
         * Starts the pre-capture countdown. The presenter learns that it ended through
         * onCaptureCountDownOver and can query isCaptureCountingDown while it runs.
         */
        void startCaptureCountDown(int duration);

        void stopCaptureCountDown();

        void onRecordStart();

        void onRecordSuccess();

        void onRecordFail(int errorCode);

        void onRecordTimeChanged(int recordTime);

        void onTimeLapseStart();

        void onTimeLapseSuccess();

        void onTimeLapseFail(int errorCode);

        void onTimeLapseTimeChanged(int recordTime);

        void onIntervalShootingStart();

        void onIntervalShootingSuccess();

        void onIntervalShootingFail(int errorCode);

        void onIntervalShootingTimeChanged(int recordTime);

        void showAsCapture();

        void showAsRecord(int duration);

        /**
         * Time-lapse and interval shooting both pass shooting time, resulting video time and
         * interval, so the view can show all three together.
         */
        void showAsTimeLapse(int shootingTime, int videoTime, int interval);

        void showAsIntervalShooting(int shootingTime, int videoTime, int interval);

        void showCameraStorageError(int errorCode);

        /**
         * Each popup gets its full option list plus the current selection so the view can mark it.
         * The matching presenter onXxxSelected method reports the user's choice back.
         */
        void showWBPopupWindow(List<WB> wbs, WB selected);

        void showShutterPopupWindow(List<Shutter> shutters, Shutter selected);

        void showISOPopupWindow(List<Integer> isoList, int selected);

        void showEvPopupWindow(EVSetting evSetting, int evCompensation);

        void showExposurePopupWindow(List<Exposure> exposures, Exposure selected);

        void showLatencyPopupWindow(List<Integer> latencies, int selected);

        void showIntervalPopupWindow(int selected);

        void showDurationPopupWindow(int duration);

        /**
         * Both dismiss calls pass the mode with its duration and interval, so the view can refresh
         * the timing it shows for that mode.
         */
        void dismissIntervalPopupWindow(AirCaptureBleManager.CaptureBleMode mode, int duration, int interval);

        void dismissDurationPopupWindow(AirCaptureBleManager.CaptureBleMode mode, int duration, int interval);

        void onThumbnailLoadSuccess(String path);

        void onThumbnailLoadFail(int errorCode);

        void showToast(AirToast airToast);

        void showLoading();

        void hideLoading();

        boolean isCaptureCountingDown();
    }

    public interface Presenter extends IBasePresenter {

        void onCaptureCountDownOver();

        void onCaptureModeSelected();

        void onRecordModeSelected();

        void onTimeLapseModeSelected();

        void onIntervalShootingModeSelected();

        /**
         * The flag decides whether a setting popup that is already open gets closed before this
         * one is shown.
         */
        void onWBSettingsClicked(boolean autoDismissPreviousPopupWindow);

        void onEvSettingsClicked(boolean autoDismissPreviousPopupWindow);

        void onExposureSettingsClicked(boolean autoDismissPreviousPopupWindow);

        void onLatencySettingsClicked(boolean autoDismissPreviousPopupWindow);

        void onShutterSettingsClicked(boolean autoDismissPreviousPopupWindow);

        void onISOSettingsClicked(boolean autoDismissPreviousPopupWindow);

        void onWBSelected(WB wb);

        void onShutterSelected(Shutter shutter);

        void onISOSelected(int iso);

        void onEvSelected(int evCompensation);

        void onExposureSelected(Exposure exposure);

        void onLatencySelected(int latency);

        void onLOGChecked(boolean checkChanged);

        void onRAWChecked(boolean rawChanged);

        /**
         * The interval and duration pickers each follow an open, cancel or confirm sequence, and
         * only confirm carries the new value.
         */
        void onIntervalClicked();

        void onIntervalCancel();

        void onIntervalConfirm(int interval);

        void onDurationClicked();

        void onDurationCancel();

        void onDurationConfirm(int duration);

        void changeBleDevice();

        void setCaptureSettingsChecked(boolean isChecked);

        void onShutterClicked();
    }
}
