/*
 * Holds the camera settings chosen for each capture mode and turns them into the rows of a
 * settings popup. One shared instance keeps the exposure for each mode, and the EV, white balance,
 * ISO and shutter for each mode-and-exposure pair, in nested maps. It also keeps a latency, one
 * image mode, a log flag and two sets of time-lapse parameters. Every getter falls back to a fixed
 * default when nothing is stored, so reads are valid before any setter runs. The getSupported
 * methods list the choices offered for a mode and exposure, and getSupportedCaptureSettingList
 * reads the current values through the same getters to build the display text.
 */
package com.melsatra.insta360.model.manager;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.model.camera.settings.CaptureSetting;
import com.melsatra.insta360.model.camera.settings.EVSetting;
import com.melsatra.insta360.model.camera.settings.Exposure;
import com.melsatra.insta360.model.camera.settings.Shutter;
import com.melsatra.insta360.model.camera.settings.TimeLapseParams;
import com.melsatra.insta360.model.camera.settings.WB;
import com.melsatra.insta360.ui.view.popupwindow.CaptureSettingPopupWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class AirCaptureBleManager {

    /**
     * Every per-mode map is keyed by these modes. Only CAPTURE gets latency, the RAW row and the
     * two priority exposures, and only RECORD can report log mode.
     */
    public enum CaptureBleMode {
        CAPTURE,
        RECORD,
        TIMELAPSE,
        INTERVAL_SHOOTING
    }

    private static final Logger sLogger = Logger.getLogger(AirCaptureBleManager.class);

    private static AirCaptureBleManager sInstance;

    /**
     * Creates the instance on the first call and returns that same instance afterwards, so all
     * callers read and write one set of settings.
     */
    public static AirCaptureBleManager getInstance() {
        if (sInstance == null) {
            sInstance = new AirCaptureBleManager();
        }
        return sInstance;
    }

    /**
     * Shown with an "s" suffix in the settings row, so 5 becomes "5s". It defaults to 0, the first
     * entry of getSupportedLatencyList.
     */
    private int mLatency = 0;

    /**
     * Holds only the modes whose exposure was set. A missing mode reads as Exposure.AUTO through
     * getExposure.
     */
    private HashMap<CaptureBleMode, Exposure> mExposureHashMap = new HashMap<>();
    /**
     * In these four maps the outer key is the mode and the inner key is the exposure, so each pair
     * keeps its own value. Switching a mode from AUTO to MANUAL and back restores the EV chosen
     * for AUTO. The setters create the inner maps on first use.
     */
    private HashMap<CaptureBleMode, HashMap<Exposure, Integer>> mEVHashMap = new HashMap<>();
    private HashMap<CaptureBleMode, HashMap<Exposure, WB>> mWBHashMap = new HashMap<>();
    private HashMap<CaptureBleMode, HashMap<Exposure, Integer>> mISOHashMap = new HashMap<>();
    private HashMap<CaptureBleMode, HashMap<Exposure, Shutter>> mShutterHashMap = new HashMap<>();

    // 0 = normal, 1 = HDR, 2 = RAW
    private int mImageMode;
    /**
     * Stored once for all modes, but getIsLogMode reports it only for RECORD.
     */
    private boolean mIsLogMode = false;

    /**
     * Each of the two modes has its own instance. getTimeLapseParams hands back these references
     * for TIMELAPSE and INTERVAL_SHOOTING.
     */
    private TimeLapseParams mTimeLapseParams = new TimeLapseParams(300, 3000);
    private TimeLapseParams mIntervalShootingParams = new TimeLapseParams(300, 3000);

    /**
     * Builds the rows in a fixed order per mode from the current values. CAPTURE starts with
     * latency, then exposure, the rows for that exposure and a RAW toggle. RECORD adds a LOG
     * toggle after the exposure rows, and the two time-lapse modes add nothing extra. A null mode
     * gets through getExposure, because HashMap accepts a null key and AUTO comes back, but the
     * switch then throws NullPointerException.
     */
    public List<CaptureSettingPopupWindow.CaptureSettingItem> getSupportedCaptureSettingList(CaptureBleMode captureBleMode) {
        List<CaptureSettingPopupWindow.CaptureSettingItem> list = new ArrayList<>();

        Exposure exposure = getExposure(captureBleMode);

        switch (captureBleMode) {

            case CAPTURE:
                list.add(new CaptureSettingPopupWindow.CaptureSettingItem(CaptureSetting.LATENCY, false, getLatency() + "s"));
                list.add(new CaptureSettingPopupWindow.CaptureSettingItem(CaptureSetting.EXPOSURE, false, FrameworksStringUtils.getInstance().getString(exposure.mNameResId)));
                // Each exposure gets the rows it leaves adjustable. AUTO shows EV and WB,
                // ISO_FIRST puts ISO before EV, and SHUTTER_FIRST puts shutter before EV. The last
                // branch shows ISO and shutter with no EV row.
                if (exposure == Exposure.AUTO) {
                    String textEv = EVSetting.calculate(getEVSetting(captureBleMode, exposure), getSupportedEvSettingList(captureBleMode, exposure));
                    list.add(new CaptureSettingPopupWindow.CaptureSettingItem(CaptureSetting.EV, false, textEv));
                    list.add(new CaptureSettingPopupWindow.CaptureSettingItem(CaptureSetting.WB, false, FrameworksStringUtils.getInstance().getString(getWB(captureBleMode, exposure).mNameResId)));
                } else if (exposure == Exposure.ISO_FIRST) {
                    String textEv = EVSetting.calculate(getEVSetting(captureBleMode, exposure), getSupportedEvSettingList(captureBleMode, exposure));
                    int iso = getISO(captureBleMode, exposure);
                    // An ISO of 0 or below is shown as the localized auto string. With nothing
                    // stored, ISO_FIRST reads 0 and shows that string, while MANUAL reads 800 and
                    // shows "800".
                    list.add(new CaptureSettingPopupWindow.CaptureSettingItem(CaptureSetting.ISO, false, iso <= 0 ? FrameworksStringUtils.getInstance().getString(R.string.auto) : String.valueOf(iso)));
                    list.add(new CaptureSettingPopupWindow.CaptureSettingItem(CaptureSetting.EV, false, textEv));
                    list.add(new CaptureSettingPopupWindow.CaptureSettingItem(CaptureSetting.WB, false, FrameworksStringUtils.getInstance().getString(getWB(captureBleMode, exposure).mNameResId)));
                } else if (exposure == Exposure.SHUTTER_FIRST) {
                    String textEv = EVSetting.calculate(getEVSetting(captureBleMode, exposure), getSupportedEvSettingList(captureBleMode, exposure));
                    list.add(new CaptureSettingPopupWindow.CaptureSettingItem(CaptureSetting.SHUTTER, false, getShutter(captureBleMode, exposure).mName));
                    list.add(new CaptureSettingPopupWindow.CaptureSettingItem(CaptureSetting.EV, false, textEv));
                    list.add(new CaptureSettingPopupWindow.CaptureSettingItem(CaptureSetting.WB, false, FrameworksStringUtils.getInstance().getString(getWB(captureBleMode, exposure).mNameResId)));
                } else {
                    int iso = getISO(captureBleMode, exposure);
                    list.add(new CaptureSettingPopupWindow.CaptureSettingItem(CaptureSetting.ISO, false, iso <= 0 ? FrameworksStringUtils.getInstance().getString(R.string.auto) : String.valueOf(iso)));
                    list.add(new CaptureSettingPopupWindow.CaptureSettingItem(CaptureSetting.SHUTTER, false, getShutter(captureBleMode, exposure).mName));
                    list.add(new CaptureSettingPopupWindow.CaptureSettingItem(CaptureSetting.WB, false, FrameworksStringUtils.getInstance().getString(getWB(captureBleMode, exposure).mNameResId)));
                }
                // This is the only toggle row in this mode. Its flag is the current RAW state,
                // where every other row passes false.
                list.add(new CaptureSettingPopupWindow.CaptureSettingItem(CaptureSetting.RAW, getIsRawMode(), "RAW"));
                break;

            case RECORD:
                list.add(new CaptureSettingPopupWindow.CaptureSettingItem(CaptureSetting.EXPOSURE, false, FrameworksStringUtils.getInstance().getString(exposure.mNameResId)));
                if (exposure == Exposure.AUTO) {
                    String textEv = EVSetting.calculate(getEVSetting(captureBleMode, exposure), getSupportedEvSettingList(captureBleMode, exposure));
                    list.add(new CaptureSettingPopupWindow.CaptureSettingItem(CaptureSetting.EV, false, textEv));
                    list.add(new CaptureSettingPopupWindow.CaptureSettingItem(CaptureSetting.WB, false, FrameworksStringUtils.getInstance().getString(getWB(captureBleMode, exposure).mNameResId)));
                } else {
                    int iso = getISO(captureBleMode, exposure);
                    list.add(new CaptureSettingPopupWindow.CaptureSettingItem(CaptureSetting.ISO, false, iso <= 0 ? FrameworksStringUtils.getInstance().getString(R.string.auto) : String.valueOf(iso)));
                    list.add(new CaptureSettingPopupWindow.CaptureSettingItem(CaptureSetting.SHUTTER, false, getShutter(captureBleMode, exposure).mName));
                    list.add(new CaptureSettingPopupWindow.CaptureSettingItem(CaptureSetting.WB, false, FrameworksStringUtils.getInstance().getString(getWB(captureBleMode, exposure).mNameResId)));
                }
                // This case is RECORD, so the flag passed here is simply whether log mode was set.
                list.add(new CaptureSettingPopupWindow.CaptureSettingItem(CaptureSetting.LOG, getIsLogMode(captureBleMode), "LOG"));
                break;

            // Both modes share one layout, but their values still come from separate map entries
            // because the mode is part of every lookup.
            case TIMELAPSE:
            case INTERVAL_SHOOTING:
                list.add(new CaptureSettingPopupWindow.CaptureSettingItem(CaptureSetting.EXPOSURE, false, FrameworksStringUtils.getInstance().getString(exposure.mNameResId)));
                if (exposure == Exposure.AUTO) {
                    String textEv = EVSetting.calculate(getEVSetting(captureBleMode, exposure), getSupportedEvSettingList(captureBleMode, exposure));
                    list.add(new CaptureSettingPopupWindow.CaptureSettingItem(CaptureSetting.EV, false, textEv));
                    list.add(new CaptureSettingPopupWindow.CaptureSettingItem(CaptureSetting.WB, false, FrameworksStringUtils.getInstance().getString(getWB(captureBleMode, exposure).mNameResId)));
                } else {
                    int iso = getISO(captureBleMode, exposure);
                    list.add(new CaptureSettingPopupWindow.CaptureSettingItem(CaptureSetting.ISO, false, iso <= 0 ? FrameworksStringUtils.getInstance().getString(R.string.auto) : String.valueOf(iso)));
                    list.add(new CaptureSettingPopupWindow.CaptureSettingItem(CaptureSetting.SHUTTER, false, getShutter(captureBleMode, exposure).mName));
                    list.add(new CaptureSettingPopupWindow.CaptureSettingItem(CaptureSetting.WB, false, FrameworksStringUtils.getInstance().getString(getWB(captureBleMode, exposure).mNameResId)));
                }
                break;
        }

        return list;
    }

    public List<Integer> getSupportedLatencyList() {
        // Returns a new fixed-size list on each call. setLatency does not check against it, so any
        // int can be stored and displayed.
        return Arrays.asList(0, 3, 5, 10, 15, 20, 25, 30);
    }

    public int getLatency() {
        return mLatency;
    }

    public void setLatency(int latency) {
        mLatency = latency;
    }

    /**
     * CAPTURE offers four exposures and the other three modes offer only AUTO and MANUAL. The AUTO
     * default from getExposure is the first entry in both lists.
     */
    public List<Exposure> getSupportedExposureList(CaptureBleMode captureBleMode) {
        List<Exposure> exposureList = new ArrayList<>();
        switch (captureBleMode) {
            case CAPTURE:
                exposureList.add(Exposure.AUTO);
                exposureList.add(Exposure.ISO_FIRST);
                exposureList.add(Exposure.SHUTTER_FIRST);
                exposureList.add(Exposure.MANUAL);
                break;
            case INTERVAL_SHOOTING:
            case TIMELAPSE:
            case RECORD:
                exposureList.add(Exposure.AUTO);
                exposureList.add(Exposure.MANUAL);
                break;
        }
        return exposureList;
    }

    public Exposure getExposure(CaptureBleMode captureBleMode) {
        Exposure exposure = mExposureHashMap.get(captureBleMode);
        if (exposure == null) {
            exposure = Exposure.AUTO;
        }
        return exposure;
    }

    /**
     * Stores any value, null included. A stored null reads back as AUTO because getExposure treats
     * it as missing.
     */
    public void setExposure(CaptureBleMode captureBleMode, Exposure exposure) {
        mExposureHashMap.put(captureBleMode, exposure);
    }

    /**
     * Every branch of both switches yields EV_RANGE_1, so the result is the same for every mode
     * and exposure and is passed as the range to EVSetting.calculate.
     */
    public EVSetting getSupportedEvSettingList(CaptureBleMode captureBleMode, Exposure exposure) {
        EVSetting setting = null;
        switch (captureBleMode) {
            case CAPTURE:
                setting = (exposure == Exposure.AUTO) ? EVSetting.EV_RANGE_1 : (exposure == Exposure.ISO_FIRST) ? EVSetting.EV_RANGE_1 : EVSetting.EV_RANGE_1;
                break;
            case INTERVAL_SHOOTING:
            case TIMELAPSE:
            case RECORD:
                setting = EVSetting.EV_RANGE_1;
                break;
        }
        return setting;
    }

    /**
     * Returns 0 when either the mode's inner map or the exposure entry is missing.
     */
    public int getEVSetting(CaptureBleMode captureBleMode, Exposure exposure) {
        HashMap<Exposure, Integer> evBleHashMap = mEVHashMap.get(captureBleMode);
        Integer EVSetting = null;
        if (evBleHashMap != null) {
            EVSetting = evBleHashMap.get(exposure);
        }
        return EVSetting == null ? 0 : EVSetting;
    }

    /**
     * Creates the mode's inner map on first use, then overwrites any earlier value for that
     * exposure.
     */
    public void setEVSetting(CaptureBleMode captureBleMode, Exposure exposure, int ev) {
        if (mEVHashMap.get(captureBleMode) == null) {
            mEVHashMap.put(captureBleMode, new HashMap<>());
        }
        mEVHashMap.get(captureBleMode).put(exposure, ev);
    }

    /**
     * CAPTURE with a non-AUTO exposure offers five options and leaves out SUNRISE. Every other
     * combination offers six. setWB does not check against this list.
     */
    public List<WB> getSupportedWBList(CaptureBleMode captureBleMode, Exposure exposure) {
        List<WB> wbList = new ArrayList<>();
        switch (captureBleMode) {
            case CAPTURE:
                if ((exposure == Exposure.AUTO)) {
                    wbList.add(WB.AUTO);
                    wbList.add(WB.INCANDESCENT);
                    wbList.add(WB.SUNNY);
                    wbList.add(WB.CLOUDY);
                    wbList.add(WB.SUNRISE);
                    wbList.add(WB.FLUORESCENT);
                } else {
                    wbList.add(WB.AUTO);
                    wbList.add(WB.INCANDESCENT);
                    wbList.add(WB.SUNNY);
                    wbList.add(WB.CLOUDY);
                    wbList.add(WB.FLUORESCENT);
                }
                break;
            case TIMELAPSE:
            case RECORD:
            case INTERVAL_SHOOTING:
                wbList.add(WB.AUTO);
                wbList.add(WB.INCANDESCENT);
                wbList.add(WB.SUNNY);
                wbList.add(WB.CLOUDY);
                wbList.add(WB.SUNRISE);
                wbList.add(WB.FLUORESCENT);
                break;
        }
        return wbList;
    }

    /**
     * A missing inner map, a missing entry and a stored null all fall back to WB.AUTO, the first
     * entry of every list.
     */
    public WB getWB(CaptureBleMode captureBleMode, Exposure exposure) {
        WB wb = null;
        HashMap<Exposure, WB> WBBleModeHashMap = mWBHashMap.get(captureBleMode);
        if (WBBleModeHashMap != null) {
            wb = WBBleModeHashMap.get(exposure);
        }
        if (wb == null) {
            wb = WB.AUTO;
        }
        return wb;
    }

    public void setWB(CaptureBleMode captureBleMode, Exposure exposure, WB wb) {
        if (mWBHashMap.get(captureBleMode) == null) {
            mWBHashMap.put(captureBleMode, new HashMap<>());
        }
        mWBHashMap.get(captureBleMode).put(exposure, wb);
    }

    /**
     * The list stays empty wherever ISO is not adjustable: AUTO and SHUTTER_FIRST in CAPTURE, and
     * every exposure but MANUAL in the other modes. Only CAPTURE with ISO_FIRST includes 0, which
     * is the default getISO returns there and which the settings row shows as auto.
     */
    public List<Integer> getSupportedISOList(CaptureBleMode captureBleMode, Exposure exposure) {
        List<Integer> ISOList = new ArrayList<>();
        switch (captureBleMode) {
            case CAPTURE:
                if (exposure == Exposure.ISO_FIRST) {
                    ISOList.add(0);
                    ISOList.add(100);
                    ISOList.add(200);
                    ISOList.add(400);
                    ISOList.add(800);
                    ISOList.add(1600);
                    ISOList.add(3200);
                } else if (exposure == Exposure.MANUAL) {
                    ISOList.add(100);
                    ISOList.add(200);
                    ISOList.add(400);
                    ISOList.add(800);
                    ISOList.add(1600);
                    ISOList.add(3200);
                }
                break;
            case TIMELAPSE:
            case RECORD:
            case INTERVAL_SHOOTING:
                if (exposure == Exposure.MANUAL) {
                    ISOList.add(100);
                    ISOList.add(200);
                    ISOList.add(400);
                    ISOList.add(800);
                    ISOList.add(1600);
                    ISOList.add(3200);
                }
                break;
        }
        return ISOList;
    }

    /**
     * With nothing stored, ISO_FIRST defaults to 0 and every other exposure defaults to 800. A
     * stored value is returned even if no list contains it.
     */
    public Integer getISO(CaptureBleMode captureBleMode, Exposure exposure) {
        Integer ISO = null;
        HashMap<Exposure, Integer> ISOBleModeHashMap = mISOHashMap.get(captureBleMode);
        if (ISOBleModeHashMap != null) {
            ISO = ISOBleModeHashMap.get(exposure);
        }
        if (ISO == null) {
            if (exposure == Exposure.ISO_FIRST) {
                ISO = 0;
            } else {
                ISO = 800;
            }
        }
        return ISO;
    }

    public void setISO(CaptureBleMode captureBleMode, Exposure exposure, int iso) {
        if (mISOHashMap.get(captureBleMode) == null) {
            mISOHashMap.put(captureBleMode, new HashMap<>());
        }
        mISOHashMap.get(captureBleMode).put(exposure, iso);
    }

    /**
     * SHUTTER_FIRST in CAPTURE gets nine presets, from SHUTTER_1_120 to SHUTTER_2. MANUAL in
     * CAPTURE adds whole seconds from 3 to 60, which is 58 more, for 67 entries. The other modes
     * offer only the three fastest presets for MANUAL, and every other combination returns an
     * empty list.
     */
    public List<Shutter> getSupportedShutterList(CaptureBleMode captureBleMode, Exposure exposure) {
        List<Shutter> shutterList = new ArrayList<>();
        switch (captureBleMode) {
            case CAPTURE:
                if (exposure == Exposure.SHUTTER_FIRST || exposure == Exposure.MANUAL) {
                    shutterList.add(Shutter.SHUTTER_1_120);
                    shutterList.add(Shutter.SHUTTER_1_60);
                    shutterList.add(Shutter.SHUTTER_1_30);
                    shutterList.add(Shutter.SHUTTER_1_15);
                    shutterList.add(Shutter.SHUTTER_1_10);
                    shutterList.add(Shutter.SHUTTER_1_5);
                    shutterList.add(Shutter.SHUTTER_1_2);
                    shutterList.add(Shutter.SHUTTER_1);
                    shutterList.add(Shutter.SHUTTER_2);
                    if (exposure == Exposure.MANUAL) {
                        // Builds new Shutter objects on each call, one per second from 3 to 60,
                        // named like "3s" or "60s".
                        for (int i = 3; i <= 60; i++) {
                            shutterList.add(new Shutter(i, String.valueOf(i) + "s"));
                        }
                    }
                }
                break;
            case TIMELAPSE:
            case RECORD:
            case INTERVAL_SHOOTING:
                if (exposure == Exposure.MANUAL) {
                    shutterList.add(Shutter.SHUTTER_1_120);
                    shutterList.add(Shutter.SHUTTER_1_60);
                    shutterList.add(Shutter.SHUTTER_1_30);
                }
                break;
        }
        return shutterList;
    }

    /**
     * Defaults to SHUTTER_1_120, the first entry of every non-empty shutter list.
     */
    public Shutter getShutter(CaptureBleMode captureBleMode, Exposure exposure) {
        Shutter shutter = null;
        HashMap<Exposure, Shutter> shutterBleModeHashMap = mShutterHashMap.get(captureBleMode);
        if (shutterBleModeHashMap != null) {
            shutter = shutterBleModeHashMap.get(exposure);
        }
        if (shutter == null) {
            shutter = Shutter.SHUTTER_1_120;
        }
        return shutter;
    }

    public void setShutter(CaptureBleMode captureBleMode, Exposure exposure, Shutter shutter) {
        if (mShutterHashMap.get(captureBleMode) == null) {
            mShutterHashMap.put(captureBleMode, new HashMap<>());
        }
        mShutterHashMap.get(captureBleMode).put(exposure, shutter);
    }

    /**
     * The flag is shared across modes but reads as false for any mode other than RECORD.
     */
    public boolean getIsLogMode(CaptureBleMode captureBleMode) {
        return captureBleMode == CaptureBleMode.RECORD && mIsLogMode;
    }

    public void setLogMode(boolean isLogMode) {
        mIsLogMode = isLogMode;
    }

    public int getImageMode() {
        return mImageMode;
    }

    /**
     * RAW and HDR share one field, so at most one of them is on and the last setter call wins.
     */
    public boolean getIsRawMode() {
        return mImageMode == 2;
    }

    /**
     * Turning RAW off sets the field to 0 even when HDR was on. Calling setHdrMode(true) and then
     * setRawMode(false) leaves mImageMode at 0, so HDR is off too.
     */
    public void setRawMode(boolean isRaw) {
        mImageMode = isRaw ? 2 : 0;
    }

    public boolean getIsHdrMode() {
        return mImageMode == 1;
    }

    /**
     * As with setRawMode, true replaces RAW with HDR and false clears whichever mode is on.
     */
    public void setHdrMode(boolean isHdr) {
        mImageMode = isHdr ? 1 : 0;
    }

    /**
     * TIMELAPSE and INTERVAL_SHOOTING return the stored reference itself. CAPTURE and RECORD get a
     * fresh instance on each call, so nothing done to it is kept.
     */
    public TimeLapseParams getTimeLapseParams(CaptureBleMode captureBleMode) {
        TimeLapseParams params;
        switch (captureBleMode) {
            // The default label comes first, but the switch matches by value, so TIMELAPSE and
            // INTERVAL_SHOOTING still reach their own cases.
            default:
                params = new TimeLapseParams(300, 3000);
                break;
            case TIMELAPSE:
                params = mTimeLapseParams;
                break;
            case INTERVAL_SHOOTING:
                params = mIntervalShootingParams;
                break;
        }
        return params;
    }

    /**
     * Only the two time-lapse modes store anything, and calls for CAPTURE or RECORD are ignored. A
     * null params is stored as given and returned by later getTimeLapseParams calls.
     */
    public void setTimeLapseParams(CaptureBleMode captureBleMode, TimeLapseParams params) {
        switch (captureBleMode) {
            case TIMELAPSE:
                mTimeLapseParams = params;
                break;
            case INTERVAL_SHOOTING:
                mIntervalShootingParams = params;
                break;
            default:
                break;
        }
    }
}
