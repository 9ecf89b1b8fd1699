/*
 * Counts bullet time events from the playback and edit pages through UmengAnalytics. Each call
 * builds a fresh map of string attributes, turning numbers into text by concatenation. Press
 * durations and the save duration are divided by 1000 and rounded. openBulletTimePage sends its
 * duration unchanged. Every method adds the UmengUtils.getLocal() entry except openBulletTimePage,
 * readToturial and pressPlaySpeed.
 */
package com.melsatra.insta360.analytics.umeng;

import com.melsatra.insta360.analytics.AnalyticsEvent;
import com.melsatra.insta360.analytics.UmengAnalytics;

import java.util.HashMap;
import java.util.Map;

/**
 * 子弹时间
 */
public class UmengBulletTimeAnalytics {

    /**
     * videoDuration is shared by openBulletTimePage and clickSaveBtn, but only clickSaveBtn scales
     * it, so the two events carry values in different units of the raw input.
     */
    private static final String KEY_VIDEO_DURATION = "videoDuration";
    private static final String KEY_PAGE_TYPE = "pageType";
    private static final String VALUE_PAGE_TYPE_EDIT = "edit";
    private static final String VALUE_PAGE_TYPE_PREVIEW = "preview";
    private static final String KEY_PRESS_SPEED = "pressSpeed";
    private static final String KEY_PRESS_DURATION = "pressDuration";

    /**
     * 子弹时间，播放页
     */

    public static void openBulletTimePage(long duration){
        Map<String, String> map = new HashMap<>();
        // Raw value, with no division by 1000, unlike clickSaveBtn.
        map.put(KEY_VIDEO_DURATION, duration + "");
        UmengAnalytics.count(AnalyticsEvent.Bullettime_Open, map);
    }

    public static void readToturial(boolean isEdit){
        Map<String, String> map = new HashMap<>();
        // false maps to "preview", so any caller outside the edit page is counted as preview.
        map.put(KEY_PAGE_TYPE, isEdit ? VALUE_PAGE_TYPE_EDIT : VALUE_PAGE_TYPE_PREVIEW);
        // 查看教程，区分编辑页和预览页
        UmengAnalytics.count(AnalyticsEvent.Bullettime_Tutorial, map);
    }

    public static void pressPlaySpeed(float speed, long pressDuration){
        Map<String, String> map = new HashMap<>();
        // Float concatenation keeps a decimal point, so 1.5 becomes "1.5" and 2 becomes "2.0".
        map.put(KEY_PRESS_SPEED, speed + "");
        // The division is done in float, then Math.round rounds half up: 1499 gives 1, 1500 gives
        // 2 and 400 gives 0.
        map.put(KEY_PRESS_DURATION, Math.round(pressDuration / 1000f) + "");
        // 播放页
        UmengAnalytics.count(AnalyticsEvent.Bullettime_PlaybackPageSpeed, map);
    }

    // 滤镜
    public static void clickFilterBtn(){
        Map<String, String> map = new HashMap<>();
        UmengUtils.addEntryToMap(map, UmengUtils.getLocal());
        // filter点击次数
        UmengAnalytics.count(AnalyticsEvent.Bullettime_EnterFilter, map);
    }

    public static void changeFilter(){
        Map<String, String> map = new HashMap<>();
        UmengUtils.addEntryToMap(map, UmengUtils.getLocal());
        // filter换镜次数
        UmengAnalytics.count(AnalyticsEvent.Bullettime_ClickFilter, map);
    }

    public static void clickScreenShot(){
        Map<String, String> map = new HashMap<>();
        UmengUtils.addEntryToMap(map, UmengUtils.getLocal());
        // 截图次数
        UmengAnalytics.count(AnalyticsEvent.Bullettime_Screenshot, map);
    }

    // 编辑
    public static void clickEditBtn(){
        Map<String, String> map = new HashMap<>();
        UmengUtils.addEntryToMap(map, UmengUtils.getLocal());
        UmengAnalytics.count(AnalyticsEvent.Bullettime_Edit, map);
    }

    public static void pressEditSpeed(float speed, long pressDuration){
        Map<String, String> map = new HashMap<>();
        map.put(KEY_PRESS_SPEED, speed + "");
        map.put(KEY_PRESS_DURATION, Math.round(pressDuration / 1000f) + "");
        // Unlike pressPlaySpeed, the edit page variant also adds the getLocal() entry.
        UmengUtils.addEntryToMap(map, UmengUtils.getLocal());
        // 编辑页
        UmengAnalytics.count(AnalyticsEvent.Bullettime_EditSpeed, map);
    }

    public static void clickDeleteBtn(){
        Map<String, String> map = new HashMap<>();
        UmengUtils.addEntryToMap(map, UmengUtils.getLocal());
        UmengAnalytics.count(AnalyticsEvent.Bullettime_ClickDelete, map);
    }

    public static void clickPreviewBtn(){
        Map<String, String> map = new HashMap<>();
        UmengUtils.addEntryToMap(map, UmengUtils.getLocal());
        // 预览点击
        UmengAnalytics.count(AnalyticsEvent.Bullettime_ClickPreview, map);
    }

    public static void clickSaveBtn(long duration){
        Map<String, String> map = new HashMap<>();
        UmengUtils.addEntryToMap(map, UmengUtils.getLocal());
        // The duration is added after the getLocal() entry and rounded the same way; for example,
        // 2600 becomes "3".
        map.put(KEY_VIDEO_DURATION, Math.round(duration / 1000f) + "");
        UmengAnalytics.count(AnalyticsEvent.Bullettime_ClickSave, map);
    }

}
