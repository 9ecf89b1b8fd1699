/*
 * Defines the exchange between a live capture screen and its Presenter. The Presenter exposes
 * update* methods per setting, capture and record triggers, lifecycle hooks and live-stream start
 * and stop. The View mirrors most update* methods for redrawing. The View also answers queries for
 * beauty level, anti-shake and purple-removal state, and shows toasts, loading states, live-status
 * displays and settings popups built for a given AirCaptureManager.CaptureMode.
 */
package com.melsatra.insta360one.mvp.contract;

import com.melsatra.insta360one.model.camera.settings.CaptureResolution;
import com.melsatra.insta360one.model.manager.AirCaptureManager;
import com.melsatra.insta360one.mvp.presenter.IBasePresenter;
import com.melsatra.insta360one.mvp.view.IBaseView;

public interface CaptureContract {

    interface View extends IBaseView<Presenter> {
        void init(AirCaptureManager.CaptureMode captureMode);

        void updateAntiShake();

        void updateCaptureThumb();

        void updateCaptureMode(AirCaptureManager.CaptureMode captureMode);

        void updatePanoramaViewVisibility();

        void updateLatency();

        void updateStyleFilter();

        void updateBeautyFilter();

        /**
         * The Presenter's updateBitrate takes no argument, while the View receives the bitrate
         * already turned into a description String.
         */
        void updateBitrate(String bitrateDescription);

        void updateCameraStatus();

        void showCameraNotConnectedToast();

        /**
         * Starts a visible count for the given latency value. latencyStopCount is the matching
         * call that ends it early or on completion.
         */
        void latencyStartCount(int latency);

        void latencyStopCount();

        void capture();

        void doFlash();

        void recordFail();

        void onCaptureFail();

        void onCaptureStorgaeless();

        void playSource();

        void onLoadThumb();

        void showLoading();

        void captureSetBackground(int res);

        void captureSetEnable(boolean enable);

        void hideLoading();

        void createStyleFilterPopupWindow(AirCaptureManager.CaptureMode mMode);

        void createBeautyFilterPopupWindow(AirCaptureManager.CaptureMode captureMode);

        /**
         * The popup needs every current setting at once: mode, bitrate, anti-shake status,
         * exposure, latency, resolution and the raw cameraStatus int array. A caller must gather
         * all of them before opening it.
         */
        void createCaptureSettingPopupWindow(AirCaptureManager.CaptureMode captureMode, int bitrate, int antiShakeStatus, int captureExposure, int latency, CaptureResolution captureResolution, int[] cameraStatus);

        void recordTimeShort();

        void setLiveMsg(String msg);

        void liveDisconnectingDisplay();

        void liveConnectingDisplay();

        void liveEndForPlatform(int platform);

        void liveResetDisplay();

        void hasNotAudioPermission();

        void showToastInfo(String exceptionMessage);

        void updateResolutionBitrate();

        void currentStorageDisable();

        void showLiveDynamicView();

        /**
         * These three getters let the Presenter read the View's control state rather than keeping
         * its own copy.
         */
        int getBeautyFilterLevel();

        boolean isAntiShakeEnabled();

        boolean isRemovePurpleEnabled();
    }

    interface Presenter extends IBasePresenter {
        void updateAntiShake();

        void updateLatency();

        void updateExposure();

        void updateStyleFilter();

        void updateBeautyFilter();

        void updateBitrate();

        void updateLogo();

        void updateThumb();

        void setCaptureResolution(CaptureResolution resolution);

        void capture();

        void doCapture();

        void doRecord();

        void createStyleFilterPopupWindow();

        void createBeautyFilterPopupWindow();

        /**
         * Only the cameraStatus array comes from the caller. The View's version of this method
         * takes the remaining settings as extra parameters.
         */
        void createCaptureSettingPopupWindow(int[] cameraStatus);

        void onRecordFinish(String paths);

        void tryStartPreview();

        void onResume();

        void updatePanoramaViewVisibility();

        void onStop();

        /**
         * Live start and stop pair with the View's liveConnectingDisplay,
         * liveDisconnectingDisplay, liveResetDisplay and setLiveMsg for status text.
         */
        void startLive();

        void stopLive();

        void updateRemovePurple();

        void switchMode(int mode);

        void updateSetting();
    }
}
