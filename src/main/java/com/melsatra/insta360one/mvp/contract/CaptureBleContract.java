/*
 * Defines the exchange between a BLE-driven capture screen and its Presenter. User actions reach
 * the Presenter: mode selection, opening a setting (with a show flag), choosing a value, and
 * confirming or cancelling interval and duration. The View is told what to display: popups filled
 * with the option list and the current value, per-mode layouts carrying power and counts, and
 * countdown, progress and result callbacks for capture, record, time-lapse and interval shooting.
 * Settings and modes are typed by the model classes and AirCaptureBleManager.CaptureBleMode.
 */
package com.melsatra.insta360one.mvp.contract;

import com.melsatra.insta360one.model.camera.settings.EVSetting;
import com.melsatra.insta360one.model.camera.settings.Exposure;
import com.melsatra.insta360one.model.camera.settings.Shutter;
import com.melsatra.insta360one.model.camera.settings.WB;
import com.melsatra.insta360one.model.manager.AirCaptureBleManager;
import com.melsatra.insta360one.mvp.presenter.IBasePresenter;
import com.melsatra.insta360one.mvp.view.IBaseView;
import com.melsatra.insta360one.ui.view.toast.AirToast;

import java.util.List;

public class CaptureBleContract {

    public interface Presenter extends IBasePresenter {

        void changeBleDevice();

        void setCaptureSettingsChecked(boolean checked);

        void onCaptureModeSelected();

        void onIntervalShootingModeSelected();

        void onTimeLapseModeSelected();

        void onRecordModeSelected();

        /**
         * The boolean lets one method both open and close the matching popup, instead of needing a
         * separate dismiss call per setting.
         */
        void onExposureSettingsClicked(boolean show);

        void onWBSettingsClicked(boolean show);

        void onISOSettingsClicked(boolean show);

        void onLatencySettingsClicked(boolean show);

        void onEvSettingsClicked(boolean show);

        void onShutterSettingsClicked(boolean show);

        void onShutterClicked();

        void onIntervalClicked();

        void onDurationClicked();

        void onLOGChecked(boolean checked);

        void onRAWChecked(boolean checked);

        /**
         * Each selection method mirrors a show*PopupWindow call on the View. The View offers the
         * list and current value, and the choice comes back here as the same type: Exposure, WB,
         * Shutter, or an int for ISO, EV and latency.
         */
        void onExposureSelected(Exposure exposure);

        void onWBSelected(WB wb);

        void onISOSelected(int iso);

        void onEvSelected(int ev);

        void onLatencySelected(int latency);

        void onShutterSelected(Shutter shutter);

        /**
         * Interval and duration each have a cancel and a confirm path. Only confirm carries the
         * chosen int, and the View's dismissIntervalPopupWindow and dismissDurationPopupWindow
         * report mode, interval and count afterwards.
         */
        void onDurationCancel();

        void onDurationConfirm(int duration);

        void onIntervalCancel();

        void onIntervalConfirm(int interval);

        /**
         * Closes the loop opened by View.startCaptureCountDown(count). The View can be asked
         * whether a countdown is still running through isCaptureCountingDown.
         */
        void onCaptureCountDownOver();
    }

    public interface View extends IBaseView<Presenter> {

        /**
         * Power is passed as an int here and again on each onBatteryChange and on the time-lapse
         * and interval layouts.
         */
        void init(int power);

        void onChangeBleDevice();

        void showCaptureSettings(AirCaptureBleManager.CaptureBleMode mode);

        void updateCaptureSettings(AirCaptureBleManager.CaptureBleMode mode);

        void dismissCaptureSettings(AirCaptureBleManager.CaptureBleMode mode);

        void showExposurePopupWindow(List<Exposure> exposures, Exposure exposure);

        void showWBPopupWindow(List<WB> wbs, WB wb);

        void showISOPopupWindow(List<Integer> isos, int iso);

        /**
         * EV is the one setting whose popup gets an EVSetting object instead of a List of choices,
         * while the selected value stays an int.
         */
        void showEvPopupWindow(EVSetting evSetting, int ev);

        void showLatencyPopupWindow(List<Integer> latencies, int latency);

        void showShutterPopupWindow(List<Shutter> shutters, Shutter shutter);

        void showIntervalPopupWindow(int interval);

        void showDurationPopupWindow(int duration);

        void dismissAllCaptureSettingPopupWindows();

        void startCaptureCountDown(int count);

        void stopCaptureCountDown();

        void dismissIntervalPopupWindow(AirCaptureBleManager.CaptureBleMode mode, int interval, int count);

        void dismissDurationPopupWindow(AirCaptureBleManager.CaptureBleMode mode, int interval, int count);

        void showAsRecord(int duration);

        void showAsCapture();

        /**
         * Time-lapse and interval shooting both take power, captured count and duration. Record
         * takes only a duration, and capture takes nothing.
         */
        void showAsTimeLapse(int power, int captured, int duration);

        void showAsIntervalShooting(int power, int captured, int duration);

        void onBatteryChange(int power);

        void showCameraStorageError(int updateCameraStorage);

        void onRecordTimeChanged(int left);

        void onTimeLapseTimeChanged(int left);

        void onIntervalShootingTimeChanged(int left);

        /**
         * Every failure callback passes an int id for the error string, matching
         * onThumbnailLoadFail. Ready-made toasts go through showToast instead.
         */
        void onCaptureFail(int errorStringId);

        void onCaptureStart();

        void onCaptureSuccess();

        void onRecordStart();

        void onRecordSuccess();

        void onRecordFail(int errorStringId);

        void showToast(AirToast errorToast);

        void onTimeLapseStart();

        void onTimeLapseSuccess();

        void onTimeLapseFail(int errorStringId);

        void onIntervalShootingStart();

        void onIntervalShootingSuccess();

        void onIntervalShootingFail(int errorStringId);

        void onThumbnailLoadSuccess(String uri);

        void onThumbnailLoadFail(int errorStringId);

        void showLoading();

        void hideLoading();

        boolean isCaptureCountingDown();
    }

}
