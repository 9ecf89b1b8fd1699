/*
 * Reports bullet time page events to Umeng. Each method builds a fresh HashMap of string
 * attributes and hands it to UmengAnalytics.count. The attributes can be page type, press speed
 * and durations, and most methods also add the UmengUtils.getLocal() entry. Numbers become strings
 * by concatenation. Durations are either sent as given or divided by 1000 and rounded.
 */
package com.melsatra.insta360one.analytics.umeng;

import com.melsatra.insta360one.analytics.AnalyticsEvent;
import com.melsatra.insta360one.analytics.UmengAnalytics;

import java.util.HashMap;
import java.util.Map;

public class UmengBulletTimeAnalytics {

    private static final String KEY_VIDEO_DURATION = "videoDuration";
    private static final String KEY_PAGE_TYPE = "pageType";
    private static final String KEY_PRESS_SPEED = "pressSpeed";
    private static final String KEY_PRESS_DURATION = "pressDuration";
    private static final String VALUE_PAGE_TYPE_PREVIEW = "preview";
    private static final String VALUE_PAGE_TYPE_EDIT = "edit";

    public static void openBulletTimePage(long videoDuration) {
        Map<String, String> map = new HashMap<>();
        // The duration is sent as given, with no division by 1000, unlike clickSaveBtn.
        map.put(KEY_VIDEO_DURATION, videoDuration + "");
        UmengAnalytics.count(AnalyticsEvent.Bullettime_Open, map);
    }

    public static void readToturial(boolean isEditPage) {
        Map<String, String> map = new HashMap<>();
        // false gives "preview" and true gives "edit".
        map.put(KEY_PAGE_TYPE, isEditPage ? VALUE_PAGE_TYPE_EDIT : VALUE_PAGE_TYPE_PREVIEW);
        UmengAnalytics.count(AnalyticsEvent.Bullettime_Tutorial, map);
    }

    public static void pressPlaySpeed(float value, long duration) {
        Map<String, String> map = new HashMap<>();
        // A float of 1.5f is stored as "1.5".
        map.put(KEY_PRESS_SPEED, value + "");
        // Divided by 1000 and rounded to the nearest whole number: 2600 gives "3", 1499 gives "1"
        // and 499 gives "0".
        map.put(KEY_PRESS_DURATION, Math.round(duration / 1000f) + "");
        UmengAnalytics.count(AnalyticsEvent.Bullettime_PlaybackPageSpeed, map);
    }

    /**
     * This and the following click methods send only the UmengUtils.getLocal() entry, except
     * clickSaveBtn, which also adds a duration.
     */
    public static void clickFilterBtn() {
        Map<String, String> map = new HashMap<>();
        UmengUtils.addEntryToMap(map, UmengUtils.getLocal());
        UmengAnalytics.count(AnalyticsEvent.Bullettime_EnterFilter, map);
    }

    public static void changeFilter() {
        Map<String, String> map = new HashMap<>();
        UmengUtils.addEntryToMap(map, UmengUtils.getLocal());
        UmengAnalytics.count(AnalyticsEvent.Bullettime_ClickFilter, map);
    }

    public static void clickScreenShot() {
        Map<String, String> map = new HashMap<>();
        UmengUtils.addEntryToMap(map, UmengUtils.getLocal());
        UmengAnalytics.count(AnalyticsEvent.Bullettime_Screenshot, map);
    }

    public static void clickEditBtn() {
        Map<String, String> map = new HashMap<>();
        UmengUtils.addEntryToMap(map, UmengUtils.getLocal());
        UmengAnalytics.count(AnalyticsEvent.Bullettime_Edit, map);
    }

    /**
     * Sends the same speed and rounded duration attributes as pressPlaySpeed, plus the
     * UmengUtils.getLocal() entry.
     */
    public static void pressEditSpeed(float value, long duration) {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_PRESS_SPEED, value + "");
        map.put(KEY_PRESS_DURATION, Math.round(duration / 1000f) + "");
        UmengUtils.addEntryToMap(map, UmengUtils.getLocal());
        UmengAnalytics.count(AnalyticsEvent.Bullettime_EditSpeed, map);
    }

    public static void clickDeleteBtn() {
        Map<String, String> map = new HashMap<>();
        UmengUtils.addEntryToMap(map, UmengUtils.getLocal());
        UmengAnalytics.count(AnalyticsEvent.Bullettime_ClickDelete, map);
    }

    public static void clickPreviewBtn() {
        Map<String, String> map = new HashMap<>();
        UmengUtils.addEntryToMap(map, UmengUtils.getLocal());
        UmengAnalytics.count(AnalyticsEvent.Bullettime_ClickPreview, map);
    }

    public static void clickSaveBtn(long videoDuration) {
        Map<String, String> map = new HashMap<>();
        UmengUtils.addEntryToMap(map, UmengUtils.getLocal());
        // This is put after the UmengUtils entry, so it replaces that entry if both share a key.
        // For example, 12400 gives "12".
        map.put(KEY_VIDEO_DURATION, Math.round(videoDuration / 1000f) + "");
        UmengAnalytics.count(AnalyticsEvent.Bullettime_ClickSave, map);
    }

}
