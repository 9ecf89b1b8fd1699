/*
 * Sends analytics counts for the Bluetooth camera page through UmengAnalytics.count, reading
 * settings from the AirCaptureBleManager singleton. Shot and record presses attach exposure,
 * rounded EV and white balance for the matching CaptureBleMode. Success events attach the
 * UmengUtils.getLocal entries. Time-lapse and interval choices are formatted into readable strings
 * and routed to a mode-specific event. No state is kept between calls.
 */
package com.melsatra.insta360.analytics.umeng;

import com.melsatra.insta360.analytics.AnalyticsEvent;
import com.melsatra.insta360.analytics.UmengAnalytics;
import com.melsatra.insta360.model.manager.AirCaptureBleManager;

import java.util.HashMap;

public class UmengCaptureBleAnalytics {
    public static void captureBleEntered() {
        UmengAnalytics.count(AnalyticsEvent.ConnectBluetoothSuccess);
    }
    public static void captureBleModeSwitchToCapture() {
        UmengAnalytics.count(AnalyticsEvent.Bluetooth_SwitchToPhotoMode);
    }

    public static void captureBleModeSwitchToRecord() {
        UmengAnalytics.count(AnalyticsEvent.BluetoothPage_SwitchToRecordMode);
    }

    public static void captureBleModeSwitchToTimeLapse() {
        UmengAnalytics.count(AnalyticsEvent.BluetoothPage_SwitchToTimelapse);
    }

    public static void captureBleModeSwitchToIntervalShooting() {
        UmengAnalytics.count(AnalyticsEvent.BluetoothPage_SwitchToIntervalShooting);
    }

    /**
     * Unlike captureBleCaptureSuccess, no getLocal entries are added here. EV is the raw setting
     * over 32, rounded: 80 gives 2.5 and then 3.
     */
    public static void captureBleDoCapture() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("Latency", "" + AirCaptureBleManager.getInstance().getLatency());
        hashMap.put("Exposure", AirCaptureBleManager.getInstance().getExposure(AirCaptureBleManager.CaptureBleMode.CAPTURE).name());
        hashMap.put("EV", "" + Math.round(AirCaptureBleManager.getInstance().getEVSetting(AirCaptureBleManager.CaptureBleMode.CAPTURE, AirCaptureBleManager.getInstance().getExposure(AirCaptureBleManager.CaptureBleMode.CAPTURE))/32f));
        hashMap.put("WB", AirCaptureBleManager.getInstance().getWB(AirCaptureBleManager.CaptureBleMode.CAPTURE, AirCaptureBleManager.getInstance().getExposure(AirCaptureBleManager.CaptureBleMode.CAPTURE)).name());
        UmengAnalytics.count(AnalyticsEvent.BluetoothPage_ClickTakePhotoBtn, hashMap);
    }

    public static void captureBleCaptureSuccess() {
        HashMap<String, String> hashMap = new HashMap<>();
        UmengUtils.addEntryToMap(hashMap, UmengUtils.getLocal());
        UmengAnalytics.count(AnalyticsEvent.BluetoothPage_CaptureSuccess, hashMap);
    }

    /**
     * The record press sends no Latency, only exposure, EV and WB for RECORD, each read at call
     * time.
     */
    public static void captureBleDoRecord() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("Exposure", AirCaptureBleManager.getInstance().getExposure(AirCaptureBleManager.CaptureBleMode.RECORD).name());
        hashMap.put("EV", "" + Math.round(AirCaptureBleManager.getInstance().getEVSetting(AirCaptureBleManager.CaptureBleMode.RECORD, AirCaptureBleManager.getInstance().getExposure(AirCaptureBleManager.CaptureBleMode.RECORD))/32f));
        hashMap.put("WB", AirCaptureBleManager.getInstance().getWB(AirCaptureBleManager.CaptureBleMode.RECORD, AirCaptureBleManager.getInstance().getExposure(AirCaptureBleManager.CaptureBleMode.RECORD)).name());
        UmengAnalytics.count(AnalyticsEvent.BluetoothPage_ClickRecordBtn, hashMap);
    }

    /**
     * time over 1000 with integer division, so 4500 becomes 4 before being cast to int.
     */
    public static void captureBleRecordSuccess(long time) {
        HashMap<String, String> hashMap = new HashMap<>();
        UmengUtils.addEntryToMap(hashMap, UmengUtils.getLocal());
        UmengAnalytics.count(AnalyticsEvent.BluetoothPage_RecordSuccess, hashMap, (int) (time / 1000));
    }

    public static void captureBleRecordStopQuick() {
        UmengAnalytics.count(AnalyticsEvent.BluetoothPage_RecordStopQucik);
    }

    public static void captureBleEnableRawMode() {
        UmengAnalytics.count(AnalyticsEvent.Bluetooth_RawCapture);
    }

    public static void captureBleEnableLogMode() {
        UmengAnalytics.count(AnalyticsEvent.Bluetooth_LogRecord);
    }

    /**
     * Reads mDurationInS for the given mode and formats it as hours and minutes with leftover
     * seconds dropped, so 5430 becomes "1h 30min" and 59 becomes "0h 0min".
     */
    public static void captureBleDurationSelected(AirCaptureBleManager.CaptureBleMode captureBleMode) {
        HashMap<String, String> hashMap = new HashMap<>();
        int duration = AirCaptureBleManager.getInstance().getTimeLapseParams(captureBleMode).mDurationInS;
        hashMap.put("Duration", duration/60/60 + "h " + duration/60%60 + "min");
        // Only TIMELAPSE and INTERVAL_SHOOTING send an event; for any other mode the map is built
        // and then dropped.
        switch (captureBleMode) {
            case TIMELAPSE:
                UmengAnalytics.count(AnalyticsEvent.Bluetooth_TimelapseTotalTime, hashMap);
                break;
            case INTERVAL_SHOOTING:
                UmengAnalytics.count(AnalyticsEvent.Bluetooth_IntervalShootingTotalTime, hashMap);
                break;
        }
    }

    /**
     * mIntervalInMs over 1000 with integer division, so 1500 gives "1s" and 500 gives "0s";
     * routing by mode matches captureBleDurationSelected.
     */
    public static void captureBleIntervalSelected(AirCaptureBleManager.CaptureBleMode captureBleMode) {
        HashMap<String, String> hashMap = new HashMap<>();
        int interval = AirCaptureBleManager.getInstance().getTimeLapseParams(captureBleMode).mIntervalInMs;
        hashMap.put("Interval", interval/1000 + "s");
        switch (captureBleMode) {
            case TIMELAPSE:
                UmengAnalytics.count(AnalyticsEvent.Bluetooth_TimelapseFrameInterval, hashMap);
                break;
            case INTERVAL_SHOOTING:
                UmengAnalytics.count(AnalyticsEvent.Bluetooth_IntervalShootingFrameInterval, hashMap);
                break;
        }
    }
}
