/*
 * Keeps the capture settings for each capture mode (still, record, live and live animation) in
 * memory and turns them into the items the settings popup shows. Most settings are stored in
 * nested maps keyed by mode and then by live platform or exposure type. A getter falls back to a
 * fixed default when nothing has been stored, so no initialisation call is needed. The
 * getSupported… methods give the choices for a mode, the get… methods give the current value and
 * the set… methods record a user choice. getSupportedCaptureSettingList reads these getters to
 * build the visible item list, so what it shows depends on which exposure type was stored for the
 * mode. Image mode, log mode, latency, style filter and beauty level are single fields shared
 * across modes rather than per-mode maps.
 */
package com.melsatra.insta360.model.manager;

import android.graphics.Rect;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.live.LiveManager;
import com.melsatra.insta360.model.camera.settings.CaptureResolution;
import com.melsatra.insta360.model.camera.settings.CaptureSetting;
import com.melsatra.insta360.model.camera.settings.EVSetting;
import com.melsatra.insta360.model.camera.settings.Exposure;
import com.melsatra.insta360.model.camera.settings.Shutter;
import com.melsatra.insta360.model.camera.settings.WB;
import com.melsatra.insta360.model.camera.stylefilter.StyleFilter;
import com.melsatra.insta360.model.camera.stylefilter.StyleFilterOriginal;
import com.melsatra.insta360.ui.view.popupwindow.CaptureSettingPopupWindow.CaptureSettingItem;
import com.melsatra.insta360.util.SystemUtils;
import com.melsatra.onecamera.render.RenderMethod;
import com.melsatra.onecamera.render.RenderMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class AirCaptureManager {

    private static final Logger sLogger = Logger.getLogger(AirCaptureManager.class);

    /**
     * Every per-mode map and switch below is keyed by these four constants, so adding a constant
     * means checking each switch for its fallback.
     */
    public enum CaptureMode {
        CAPTURE,
        RECORD,
        LIVE,
        LIVE_ANIMATION;
    }

    private static AirCaptureManager instance;

    /**
     * Built lazily on first call. All settings live only in this one object's fields, so every
     * caller sees the same values.
     */
    public static AirCaptureManager getInstance() {
        if (instance == null) {
            instance = new AirCaptureManager();
        }
        return instance;
    }

    private AirCaptureManager() {
    }

    /**
     * 获取设置对应Item
     */
    public List<CaptureSettingItem> getSupportedCaptureSettingList(CaptureMode captureMode, int livePlatform, boolean cameraStorageExist) {
        // Items are appended in display order. Which items appear depends on the mode, the stored
        // exposure type, the live platform and storage presence.
        List<CaptureSettingItem> captureSettingItems = new ArrayList<>();
        // Exposure is read once so that every EV, WB, ISO and shutter lookup below uses the same
        // exposure bucket. Live modes get AUTO unless an exposure was stored for them.
        Exposure exposure = getExposure(captureMode);
        switch (captureMode) {
            case CAPTURE:
                // Latency is shown in seconds, for example a stored 5 becomes "5s".
                captureSettingItems.add(new CaptureSettingItem(CaptureSetting.LATENCY, false, getLatency() + "s"));
                captureSettingItems.add(new CaptureSettingItem(CaptureSetting.EXPOSURE, false, FrameworksStringUtils.getInstance().getString(exposure.mNameResId)));
                // AUTO shows EV and WB, ISO_FIRST adds ISO, SHUTTER_FIRST adds shutter. Any other
                // exposure falls to the last branch, which shows ISO, shutter and WB but no EV.
                if (exposure == Exposure.AUTO) {
                    // AUTO
                    captureSettingItems.add(new CaptureSettingItem(CaptureSetting.EV, false, EVSetting.calculate(getEVSetting(captureMode, exposure), getSupportedEvSettingList(captureMode, exposure))));
                    captureSettingItems.add(new CaptureSettingItem(CaptureSetting.WB, false, FrameworksStringUtils.getInstance().getString(getWB(captureMode, exposure).mNameResId)));
                } else if (exposure == Exposure.ISO_FIRST) {
                    // ISO 优先
                    int iso = getISO(captureMode, exposure);
                    // ISO values of zero or below are shown as the localised "auto" text. Because
                    // getISO defaults to 800, an unset ISO shows "800".
                    captureSettingItems.add(new CaptureSettingItem(CaptureSetting.ISO, false, iso <= 0 ? FrameworksStringUtils.getInstance().getString(R.string.auto) : String.valueOf(iso)));
                    captureSettingItems.add(new CaptureSettingItem(CaptureSetting.EV, false, EVSetting.calculate(getEVSetting(captureMode, exposure), getSupportedEvSettingList(captureMode, exposure))));
                    captureSettingItems.add(new CaptureSettingItem(CaptureSetting.WB, false, FrameworksStringUtils.getInstance().getString(getWB(captureMode, exposure).mNameResId)));
                } else if (exposure == Exposure.SHUTTER_FIRST) {
                    // 快门优先
                    captureSettingItems.add(new CaptureSettingItem(CaptureSetting.SHUTTER, false, getShutter(captureMode, exposure).mName));
                    captureSettingItems.add(new CaptureSettingItem(CaptureSetting.EV, false, EVSetting.calculate(getEVSetting(captureMode, exposure), getSupportedEvSettingList(captureMode, exposure))));
                    captureSettingItems.add(new CaptureSettingItem(CaptureSetting.WB, false, FrameworksStringUtils.getInstance().getString(getWB(captureMode, exposure).mNameResId)));
                } else {
                    // 手动
                    int iso = getISO(captureMode, exposure);
                    captureSettingItems.add(new CaptureSettingItem(CaptureSetting.ISO, false, iso <= 0 ? FrameworksStringUtils.getInstance().getString(R.string.auto) : String.valueOf(iso)));
                    captureSettingItems.add(new CaptureSettingItem(CaptureSetting.SHUTTER, false, getShutter(captureMode, exposure).mName));
                    captureSettingItems.add(new CaptureSettingItem(CaptureSetting.WB, false, FrameworksStringUtils.getInstance().getString(getWB(captureMode, exposure).mNameResId)));
                }
                // The RAW toggle is offered only when camera storage exists, and it starts checked
                // when the image mode is RAW.
                if (cameraStorageExist) {
                    captureSettingItems.add(new CaptureSettingItem(CaptureSetting.RAW, getIsRawMode(), "RAW"));
                }
                break;
            case RECORD:
                // Recording has no latency item. Any exposure other than AUTO takes the manual
                // branch, so ISO and shutter are shown without EV.
                captureSettingItems.add(new CaptureSettingItem(CaptureSetting.EXPOSURE, false, FrameworksStringUtils.getInstance().getString(exposure.mNameResId)));
                if (exposure == Exposure.AUTO) {
                    // AUTO
                    captureSettingItems.add(new CaptureSettingItem(CaptureSetting.EV, false, EVSetting.calculate(getEVSetting(captureMode, exposure), getSupportedEvSettingList(captureMode, exposure))));
                    captureSettingItems.add(new CaptureSettingItem(CaptureSetting.WB, false, FrameworksStringUtils.getInstance().getString(getWB(captureMode, exposure).mNameResId)));
                } else {
                    // 手动
                    int iso = getISO(captureMode, exposure);
                    captureSettingItems.add(new CaptureSettingItem(CaptureSetting.ISO, false, iso <= 0 ? FrameworksStringUtils.getInstance().getString(R.string.auto) : String.valueOf(iso)));
                    captureSettingItems.add(new CaptureSettingItem(CaptureSetting.SHUTTER, false, getShutter(captureMode, exposure).mName));
                    captureSettingItems.add(new CaptureSettingItem(CaptureSetting.WB, false, FrameworksStringUtils.getInstance().getString(getWB(captureMode, exposure).mNameResId)));
                }
                // The LOG toggle is always offered in record mode. Its checked state comes from
                // getIsLogMode, which is true only for RECORD.
                captureSettingItems.add(new CaptureSettingItem(CaptureSetting.LOG, getIsLogMode(captureMode), "LOG"));
                break;
            case LIVE_ANIMATION:
            case LIVE:
                // Live modes show only EV, read under the exposure returned by getExposure for
                // that mode.
                captureSettingItems.add(new CaptureSettingItem(CaptureSetting.EV, false, EVSetting.calculate(getEVSetting(captureMode, exposure), getSupportedEvSettingList(captureMode, exposure))));
                // On the Weibo platform bitrate and resolution are hidden entirely. Other
                // platforms show them, for example the default bitrate 4 as "4M".
                if (livePlatform != LiveManager.PLATFORM_WEIBO) {
                    captureSettingItems.add(new CaptureSettingItem(CaptureSetting.BITRATE, false, String.valueOf(getBitrate(captureMode, livePlatform)) + "M"));
                    captureSettingItems.add(new CaptureSettingItem(CaptureSetting.RESOLUTION, false, String.valueOf(getCaptureResolution(captureMode, livePlatform).getCustomizedName(captureMode, livePlatform))));
                }
                break;
        }
        return captureSettingItems;
    }

    /**
     * Per-mode map from live platform id to the chosen resolution. Inner maps are created on the
     * first set for that mode.
     */
    private HashMap<CaptureMode, HashMap<Integer, CaptureResolution>> mCaptureResolutionHashMap = new HashMap<>();

    /**
     * 获取可支持的设置
     */
    public List<CaptureResolution> getSupportedCaptureResolutionList(CaptureMode captureMode) {
        // Ignores the mode: every mode gets the same three resolutions.
        return Arrays.asList(CaptureResolution.CAPTURE_960P, CaptureResolution.CAPTURE_1280P, CaptureResolution.CAPTURE_1920P);
    }

    /**
     * 获取默认值
     */
    public CaptureResolution getCaptureResolution(CaptureMode captureMode, int livePlatform) {
        // A missing mode map or a missing platform entry both lead to the default below.
        HashMap<Integer, CaptureResolution> captureResolutionHashMap = mCaptureResolutionHashMap.get(captureMode);
        CaptureResolution captureResolution = captureResolutionHashMap == null ? null : captureResolutionHashMap.get(livePlatform);
        if (captureResolution == null) {
            // For example, LIVE on Weibo with nothing stored gives 960P, while LIVE on any other
            // platform, or RECORD, gives 1920P.
            if ((captureMode == CaptureMode.LIVE || captureMode == CaptureMode.LIVE_ANIMATION) && livePlatform == LiveManager.PLATFORM_WEIBO) {
                captureResolution = CaptureResolution.CAPTURE_960P;
            } else {
                captureResolution = CaptureResolution.CAPTURE_1920P;
            }
        }
        return captureResolution;
    }

    /**
     * 设置数值
     */
    public void setCaptureResolution(CaptureMode captureMode, int livePlatform, CaptureResolution captureResolution) {
        // Creates the inner platform map on first use so the put below has a map to write into.
        if (mCaptureResolutionHashMap.get(captureMode) == null) {
            mCaptureResolutionHashMap.put(captureMode, new HashMap<>());
        }
        mCaptureResolutionHashMap.get(captureMode).put(livePlatform, captureResolution);
    }

    /**
     * Per-mode map from live platform id to bitrate. The numbers are the same units shown with the
     * "M" suffix.
     */
    private HashMap<CaptureMode, HashMap<Integer, Integer>> mBitrateHashMap = new HashMap<>();

    /**
     * 获取可支持的设置
     */
    public List<Integer> getSupportedBitrateList(CaptureMode captureMode) {
        // Only live modes have choices. CAPTURE and RECORD get null rather than an empty list, so
        // callers must check for null.
        List<Integer> list = null;
        switch (captureMode) {
            case LIVE_ANIMATION:
            case LIVE:
                list = Arrays.asList(1, 2, 3, 4, 5, 6, 8);
                break;
        }
        return list;
    }

    /**
     * 获取默认值
     */
    public int getBitrate(CaptureMode captureMode, int livePlatform) {
        HashMap<Integer, Integer> bitrateHashMap = mBitrateHashMap.get(captureMode);
        Integer value = bitrateHashMap == null ? null : bitrateHashMap.get(livePlatform);
        // Unset values default by platform: Weibo gives 2, anything else gives 4. A stored value
        // is returned as is, even one not in the supported list.
        return value == null ? (livePlatform == LiveManager.PLATFORM_WEIBO ? 2 : 4) : value;
    }

    /**
     * 设置数值
     */
    public void setBitrate(CaptureMode captureMode, int livePlatform, int value) {
        if (mBitrateHashMap.get(captureMode) == null) {
            mBitrateHashMap.put(captureMode, new HashMap<>());
        }
        mBitrateHashMap.get(captureMode).put(livePlatform, value);
    }

    /**
     * Derives a suggested bitrate from resolution and platform only. It neither reads nor changes
     * the stored bitrate. For example, 1280P on a non-Weibo platform gives 5, and any resolution
     * on Weibo gives 2.
     */
    public int getRecommandBitrate(CaptureResolution captureResolution, int livePlatform) {
        int bitrate;
        if (livePlatform != LiveManager.PLATFORM_WEIBO) {
            switch (captureResolution) {
                case CAPTURE_960P:
                    bitrate = 4;
                    break;
                case CAPTURE_1280P:
                    bitrate = 5;
                    break;
                case CAPTURE_1920P:
                    bitrate = 8;
                    break;
                // Resolutions outside the three listed cases get the lowest suggestion, 4.
                default:
                    bitrate = 4;
            }
        } else {
            bitrate = 2;
        }
        return bitrate;
    }

    /**
     * A single latency value shared by all modes, with 0 until set. setLatency does not check it
     * against the supported list.
     */
    private int mLatency = 0;

    /**
     * 获取可支持的设置
     */
    public List<Integer> getSupportedLatencyList() {
        return Arrays.asList(0, 3, 5, 10, 15, 20, 25, 30);
    }

    /**
     * 获取默认值
     */
    public int getLatency() {
        return mLatency;
    }

    /**
     * 设置数值
     */
    public void setLatency(int latency) {
        mLatency = latency;
    }

    /**
     * One filter shared by CAPTURE and RECORD. Live modes never read or change it.
     */
    private StyleFilter mStyleFilter = StyleFilterOriginal.getInstance();

    /**
     * 获取可支持的设置
     */
    public List<StyleFilter> getSupportedStyleFilterList(CaptureMode captureMode) {
        List<StyleFilter> list;
        switch (captureMode) {
            case RECORD:
            case CAPTURE:
                // Capture and record take their filter choices from SystemUtils. Live modes get an
                // empty list, so no filter can be picked there.
                list = SystemUtils.getSupportedStyleFilterList();
                break;
            default:
                list = new ArrayList<>();
                break;
        }
        return list;
    }

    /**
     * 获取默认值
     */
    public StyleFilter getStyleFilter(CaptureMode captureMode) {
        StyleFilter styleFilter;
        switch (captureMode) {
            case RECORD:
            case CAPTURE:
                styleFilter = mStyleFilter;
                break;
            default:
                // Live modes always report the original filter, whatever is stored.
                styleFilter = StyleFilterOriginal.getInstance();
                break;
        }
        return styleFilter;
    }

    /**
     * 设置数值
     */
    public void setStyleFilter(CaptureMode captureMode, StyleFilter styleFilter) {
        // Calls for live modes are silently ignored, matching the getter that ignores the field
        // for them.
        switch (captureMode) {
            case RECORD:
            case CAPTURE:
                mStyleFilter = styleFilter;
                break;
        }
    }

    /**
     * Beauty level is shared by CAPTURE and RECORD and starts at 0. It is kept consistent with the
     * getter and setter below in the same way as the style filter.
     */
    private int mBeautyFilterLevel = 0;

    /**
     * 获取可支持的设置
     */
    public List<Integer> getSupportedBeautyFilterLevelList(CaptureMode captureMode) {
        List<Integer> list;
        switch (captureMode) {
            case RECORD:
            case CAPTURE:
                list = SystemUtils.getSupportedBeautyFilterLevelList();
                break;
            default:
                list = new ArrayList<>();
                break;
        }
        return list;
    }

    /**
     * 获取默认值
     */
    public int getBeautyFilterLevel(CaptureMode captureMode) {
        int level;
        switch (captureMode) {
            case RECORD:
            case CAPTURE:
                level = mBeautyFilterLevel;
                break;
            default:
                // Live modes always report level 0 regardless of the stored value.
                level = 0;
                break;
        }
        return level;
    }

    /**
     * 设置数值
     */
    public void setBeautyFilterLevel(CaptureMode captureMode, int level) {
        switch (captureMode) {
            case RECORD:
            case CAPTURE:
                mBeautyFilterLevel = level;
                break;
        }
    }

    /**
     * Stored exposure type per mode. A mode with no entry is treated as AUTO by getExposure.
     */
    private HashMap<CaptureMode, Exposure> mExposureHashMap = new HashMap<>();

    /**
     * 获取可支持的设置
     */
    public List<Exposure> getSupportedExposureList(CaptureMode captureMode) {
        // CAPTURE offers four exposure types and RECORD two. Live modes get an empty list, so
        // their exposure stays at its default.
        List<Exposure> list = new ArrayList<>();
        switch (captureMode) {
            case CAPTURE:
                list.add(Exposure.AUTO);
                list.add(Exposure.ISO_FIRST);
                list.add(Exposure.SHUTTER_FIRST);
                list.add(Exposure.MANUAL);
                break;
            case RECORD:
                list.add(Exposure.AUTO);
                list.add(Exposure.MANUAL);
                break;
        }
        return list;
    }

    /**
     * 获取默认值
     */
    public Exposure getExposure(CaptureMode captureMode) {
        Exposure exposure = mExposureHashMap.get(captureMode);
        // AUTO is the fallback when nothing has been stored for the mode.
        return exposure == null ? Exposure.AUTO : exposure;
    }

    /**
     * 设置数值
     */
    public void setExposure(CaptureMode captureMode, Exposure exposure) {
        mExposureHashMap.put(captureMode, exposure);
    }

    /**
     * 获取可支持的设置
     */
    public EVSetting getSupportedEvSettingList(CaptureMode captureMode, Exposure exposure) {
        // Every branch currently yields EV_RANGE_1, and all four modes are covered, so the result
        // is non-null for each existing constant. The AUTO/ISO_FIRST split is kept so the ranges
        // can differ per exposure.
        EVSetting EVSetting = null;
        switch (captureMode) {
            case CAPTURE:
                if (exposure == Exposure.AUTO) {
                    EVSetting = EVSetting.EV_RANGE_1;
                } else if (exposure == Exposure.ISO_FIRST) {
                    EVSetting = EVSetting.EV_RANGE_1;
                } else {
                    EVSetting = EVSetting.EV_RANGE_1;
                }
                break;
            case RECORD:
                EVSetting = EVSetting.EV_RANGE_1;
                break;
            case LIVE_ANIMATION:
            case LIVE:
                EVSetting = EVSetting.EV_RANGE_1;
                break;
        }
        return EVSetting;
    }

    /**
     * EV is kept per mode and per exposure, so switching CAPTURE from AUTO to ISO_FIRST and back
     * restores each exposure's own EV.
     */
    private HashMap<CaptureMode, HashMap<Exposure, Integer>> mEVHashMap = new HashMap<>();

    /**
     * 获取默认值
     */
    public int getEVSetting(CaptureMode captureMode, Exposure exposure) {
        HashMap<Exposure, Integer> map = mEVHashMap.get(captureMode);
        Integer value = map == null ? null : map.get(exposure);
        // An unset EV is 0, which is what EVSetting.calculate receives in the item list.
        return value == null ? 0 : value;
    }

    /**
     * 设置数值
     */
    public void setEVSetting(CaptureMode captureMode, Exposure exposure, int value) {
        if (mEVHashMap.get(captureMode) == null) {
            mEVHashMap.put(captureMode, new HashMap<>());
        }
        mEVHashMap.get(captureMode).put(exposure, value);
    }

    /**
     * 获取可支持的设置
     */
    public List<WB> getSupportedWBList(CaptureMode captureMode, Exposure exposure) {
        // CAPTURE with AUTO exposure and RECORD offer six WB choices, while CAPTURE with any other
        // exposure drops SUNRISE. Live modes get an empty list.
        List<WB> list = new ArrayList<>();
        switch (captureMode) {
            case CAPTURE:
                if (exposure == Exposure.AUTO) {
                    list.add(WB.AUTO);
                    list.add(WB.INCANDESCENT);
                    list.add(WB.SUNNY);
                    list.add(WB.CLOUDY);
                    list.add(WB.SUNRISE);
                    list.add(WB.FLUORESCENT);
                } else {
                    list.add(WB.AUTO);
                    list.add(WB.INCANDESCENT);
                    list.add(WB.SUNNY);
                    list.add(WB.CLOUDY);
                    list.add(WB.FLUORESCENT);
                }
                break;
            case RECORD:
                list.add(WB.AUTO);
                list.add(WB.INCANDESCENT);
                list.add(WB.SUNNY);
                list.add(WB.CLOUDY);
                list.add(WB.SUNRISE);
                list.add(WB.FLUORESCENT);
                break;
        }
        return list;
    }

    /**
     * WB per mode and per exposure, defaulting to AUTO when absent.
     */
    private HashMap<CaptureMode, HashMap<Exposure, WB>> mWBHashMap = new HashMap<>();

    /**
     * 获取默认值
     */
    public WB getWB(CaptureMode captureMode, Exposure exposure) {
        HashMap<Exposure, WB> map = mWBHashMap.get(captureMode);
        WB wb = map == null ? null : map.get(exposure);
        return wb == null ? WB.AUTO : wb;
    }

    /**
     * 设置数值
     */
    public void setWB(CaptureMode captureMode, Exposure exposure, WB wb) {
        if (mWBHashMap.get(captureMode) == null) {
            mWBHashMap.put(captureMode, new HashMap<>());
        }
        mWBHashMap.get(captureMode).put(exposure, wb);
    }

    /**
     * 获取可支持的设置
     */
    public List<Integer> getSupportedISOList(CaptureMode captureMode, Exposure exposure) {
        // ISO choices exist only for CAPTURE in ISO_FIRST or MANUAL and for RECORD in MANUAL.
        // Every other combination returns an empty list.
        List<Integer> list = new ArrayList<>();
        switch (captureMode) {
            case CAPTURE:
                if (exposure == Exposure.ISO_FIRST) {
                    list.add(100);
                    list.add(200);
                    list.add(400);
                    list.add(800);
                    list.add(1600);
                    list.add(3200);
                } else if (exposure == Exposure.MANUAL) {
                    list.add(100);
                    list.add(200);
                    list.add(400);
                    list.add(800);
                    list.add(1600);
                    list.add(3200);
                }
                break;
            case RECORD:
                if (exposure == Exposure.MANUAL) {
                    list.add(100);
                    list.add(200);
                    list.add(400);
                    list.add(800);
                    list.add(1600);
                    list.add(3200);
                }
                break;
        }
        return list;
    }

    /**
     * ISO per mode and per exposure. The getter returns a boxed Integer that callers in this class
     * unbox into an int.
     */
    private HashMap<CaptureMode, HashMap<Exposure, Integer>> mISOHashMap = new HashMap<>();

    /**
     * 获取默认值
     */
    public Integer getISO(CaptureMode captureMode, Exposure exposure) {
        HashMap<Exposure, Integer> map = mISOHashMap.get(captureMode);
        Integer iso = map == null ? null : map.get(exposure);
        // The fallback 800 appears in every non-empty ISO list above, so an unset ISO still
        // matches a selectable entry.
        return iso == null ? 800 : iso;
    }

    /**
     * 设置数值
     */
    public void setISO(CaptureMode captureMode, Exposure exposure, int iso) {
        if (mISOHashMap.get(captureMode) == null) {
            mISOHashMap.put(captureMode, new HashMap<>());
        }
        mISOHashMap.get(captureMode).put(exposure, iso);
    }

    /**
     * 获取可支持的设置
     */
    public List<Shutter> getSupportedShutterList(CaptureMode captureMode, Exposure exposure) {
        // CAPTURE with SHUTTER_FIRST or MANUAL offers fourteen speeds from 1/4000 to 2. RECORD
        // with MANUAL offers only 1/120, 1/60 and 1/30. Other cases get an empty list.
        List<Shutter> list = new ArrayList<>();
        switch (captureMode) {
            case CAPTURE:
                if (exposure == Exposure.SHUTTER_FIRST || exposure == Exposure.MANUAL) {
                    list.add(Shutter.SHUTTER_1_4000);
                    list.add(Shutter.SHUTTER_1_2000);
                    list.add(Shutter.SHUTTER_1_1000);
                    list.add(Shutter.SHUTTER_1_500);
                    list.add(Shutter.SHUTTER_1_240);
                    list.add(Shutter.SHUTTER_1_120);
                    list.add(Shutter.SHUTTER_1_60);
                    list.add(Shutter.SHUTTER_1_30);
                    list.add(Shutter.SHUTTER_1_15);
                    list.add(Shutter.SHUTTER_1_10);
                    list.add(Shutter.SHUTTER_1_5);
                    list.add(Shutter.SHUTTER_1_2);
                    list.add(Shutter.SHUTTER_1);
                    list.add(Shutter.SHUTTER_2);
                }
                break;
            case RECORD:
                if (exposure == Exposure.MANUAL) {
                    list.add(Shutter.SHUTTER_1_120);
                    list.add(Shutter.SHUTTER_1_60);
                    list.add(Shutter.SHUTTER_1_30);
                }
                break;
        }
        return list;
    }

    private HashMap<CaptureMode, HashMap<Exposure, Shutter>> mShutterHashMap = new HashMap<>();

    /**
     * 获取默认值
     */
    public Shutter getShutter(CaptureMode captureMode, Exposure exposure) {
        HashMap<Exposure, Shutter> map = mShutterHashMap.get(captureMode);
        Shutter shutter = map == null ? null : map.get(exposure);
        // The fallback 1/60 is present in both the capture and the record lists.
        return shutter == null ? Shutter.SHUTTER_1_60 : shutter;
    }

    /**
     * 设置数值
     */
    public void setShutter(CaptureMode captureMode, Exposure exposure, Shutter shutter) {
        if (mShutterHashMap.get(captureMode) == null) {
            mShutterHashMap.put(captureMode, new HashMap<>());
        }
        mShutterHashMap.get(captureMode).put(exposure, shutter);
    }

    /**
     * Only LIVE renders through the GL renderer with PlanarKeep. LIVE_ANIMATION and the other
     * modes use direct decoding.
     */
    public RenderMode getRenderMode(CaptureMode captureMode) {
        if (captureMode == CaptureMode.LIVE) {
            return RenderMode.withGlRenderer(RenderMethod.PlanarKeep);
        }
        return RenderMode.directDecoding();
    }

    /**
     * Returns 0 only for CAPTURE or RECORD when the storage status is 0. Every other combination,
     * including both live modes, returns 1.
     */
    public int getAudioCodec(CaptureMode captureMode, int cameraStorageStatus) {
        switch (captureMode) {
            case CAPTURE:
            case RECORD:
                if (cameraStorageStatus == 0) {
                    return 0;
                } else {
                    return 1;
                }
        }
        return 1;
    }

    // 0: 普通, 1: HDR, 2: RAW
    private int mImageMode = 0;

    /**
     * Stores the flag regardless of mode, but it can only be read back through getIsLogMode with
     * RECORD.
     */
    public void setLogMode(boolean value) {
        mIsLogMode = value;
    }

    private boolean mIsLogMode = false;

    public boolean getIsLogMode(CaptureMode captureMode) {
        return captureMode == CaptureMode.RECORD && mIsLogMode;
    }

    /**
     * HDR and RAW share this one field, so enabling one replaces the other.
     */
    public int getImageMode() {
        return mImageMode;
    }

    public boolean getIsRawMode() {
        return mImageMode == 2;
    }

    /**
     * Turning RAW off resets the field to 0 even if HDR was active. For example, with HDR on (1),
     * setRawMode(false) leaves 0, not 1.
     */
    public void setRawMode(boolean value) {
        mImageMode = value ? 2 : 0;
    }

    public boolean getIsHdrMode() {
        return mImageMode == 1;
    }

    /**
     * Likewise, setHdrMode(false) resets to 0 and clears RAW if it was set.
     */
    public void setHdrMode(boolean value) {
        mImageMode = value ? 1 : 0;
    }

    /**
     * Every mode except LIVE gets a logo, including LIVE_ANIMATION.
     */
    public boolean needLogo(CaptureMode captureMode) {
        return captureMode != CaptureMode.LIVE;
    }

    /**
     * Null until setLiveAnimationRectangle is called. The same Rect reference is stored and handed
     * back.
     */
    private Rect mFullScreenLiveAnimationRectangle;

    public void setLiveAnimationRectangle(Rect rectangle) {
        mFullScreenLiveAnimationRectangle = rectangle;
    }

    public Rect getLiveAnimationRectangle() {
        return mFullScreenLiveAnimationRectangle;
    }

    /**
     * Null until setSourceViewSize is called. The getter hands back the stored array itself, so
     * callers share it.
     */
    private int[] mSourceViewSize;

    public int[] getSourceViewSize() {
        return mSourceViewSize;
    }

    public void setSourceViewSize(int[] sourceViewSize) {
        this.mSourceViewSize = sourceViewSize;
    }

}
