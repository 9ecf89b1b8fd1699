/*
 * Turns user actions on the free-capture recording screen into analytics events. Each public
 * static method builds a fresh string-to-string attribute map, fills it from its arguments under
 * the key constants below, and hands it with a fixed AnalyticsEvent to UmengAnalytics.count.
 * Methods with no data to report call the count overload that takes no map. The class keeps no
 * state, so its methods can be called in any order.
 */
package com.melsatra.insta360.analytics.umeng;

import com.melsatra.insta360.analytics.AnalyticsEvent;
import com.melsatra.insta360.analytics.UmengAnalytics;

import java.util.HashMap;
import java.util.Map;

public class UmengFreeCaptureAnalytics {

    /**
     * Attribute keys shared across methods; KEY_SELECT_MUSIC is used by selectMusic, makeSureMusic
     * and saveVideo, so the music attribute has the same name in all three events.
     */
    private static final String KEY_VIDEO_DURATION = "videoDuration";
    private static final String KEY_SCREEN_RATIO = "screenRatio";
    private static final String KEY_TRACK_DURATION = "trackDuration";
    private static final String KEY_AUTO_TRACK_STOP_REASON = "autoTrackStopReason";
    private static final String KEY_RECORD_SPEED = "recordSpeed";
    private static final String KEY_RECORD_ITEM_COUNT = "recordItemCount";
    private static final String KEY_RECORD_DURATION = "recordDuration";
    private static final String KEY_MUSIC_VOICE_RATIO = "musicVoiceRatio";
    private static final String KEY_SELECT_MUSIC = "selectMusic";

    /**
     * The two possible values of the auto-track stop reason; stopAutoTrackRecord picks one from
     * its boolean flag.
     */
    private static final String VALUE_AUTO_TRACK_LOST_TARGET = "lostTarget";
    private static final String VALUE_AUTO_TRACK_STOP_MAUAL = "manualStop";

    /**
     * 进入自拍页
     */
    public static void enterFreeCapturePage(long duration) {
        Map<String, String> map = new HashMap<>();
        // Numbers become strings by concatenation with an empty string, since the attribute map
        // holds only strings; the duration is sent unscaled here.
        map.put(KEY_VIDEO_DURATION, duration + "");
        UmengAnalytics.count(AnalyticsEvent.Freecapture_ClickFreecapture, map);
    }

    /**
     * 点击切换分屏（画面比例）
     */
    public static void clickRatioBtn(String ratio) {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_SCREEN_RATIO, ratio);
        UmengAnalytics.count(AnalyticsEvent.Freecapture_ClickFcRatio, map);
    }

    /**
     * 点击进入自动追踪页
     */
    public static void clickAutoTrackBtn() {
        UmengAnalytics.count(AnalyticsEvent.Freecapture_ClickFcAutoTrackBtn);
    }

    /**
     * 点击开始自动追踪（打开开关）
     */
    public static void startAutoTrackRecord() {
        UmengAnalytics.count(AnalyticsEvent.Freecapture_ClickFcAutoTrackRecord);
    }

    /**
     * 停止自动追踪
     *
     * @param manualStop 是否是点击开关关闭自动追踪
     * @param duration   持续的时间
     */
    public static void stopAutoTrackRecord(boolean manualStop, long duration) {
        Map<String, String> map = new HashMap<>();
        // Divides by 1000 in float and rounds to the nearest whole number, so 2500 becomes 3 and
        // 2499 becomes 2.
        map.put(KEY_TRACK_DURATION, Math.round(duration / 1000f) + "");
        // A true flag reports the manual-stop value and false reports the lost-target value.
        map.put(KEY_AUTO_TRACK_STOP_REASON, manualStop ? VALUE_AUTO_TRACK_STOP_MAUAL : VALUE_AUTO_TRACK_LOST_TARGET);
        UmengAnalytics.count(AnalyticsEvent.Freecapture_ClickFcAutoTrack, map);
    }

    /**
     * 点击缩略图进入选择音乐页
     */
    public static void selectMusic(String music) {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_SELECT_MUSIC, music);
        UmengAnalytics.count(AnalyticsEvent.Freecapture_ClickFcMusic, map);
    }

    /**
     * 点击确定音乐
     */
    public static void makeSureMusic(String music, String ratio) {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_SELECT_MUSIC, music);
        map.put(KEY_MUSIC_VOICE_RATIO, ratio);
        UmengAnalytics.count(AnalyticsEvent.Freecapture_ClickFcMusicSure, map);
    }

    /**
     * 点击录制按钮
     */
    public static void startRecord(String speed) {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_RECORD_SPEED, speed);
        UmengAnalytics.count(AnalyticsEvent.Freecapture_ClickFcRecord, map);
    }

    /**
     * 点击删除按钮
     */
    public static void clickDeleteBtn() {
        UmengAnalytics.count(AnalyticsEvent.Freecapture_ClickFcDelete);
    }

    /**
     * 进入预览页
     *
     * @param itemCount 录制片段数
     */
    public static void enterPreviewPage(int itemCount) {
        Map<String, String> map = new HashMap<>();
        // The count is sent as its decimal string, so 0 becomes "0" rather than being left out.
        map.put(KEY_RECORD_ITEM_COUNT, itemCount + "");
        UmengAnalytics.count(AnalyticsEvent.Freecapture_ClickFcPreview, map);
    }

    /**
     * 保存视频
     *
     * @param itemCount 录制片段数
     */
    public static void saveVideo(int itemCount, long duration, String music) {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_RECORD_ITEM_COUNT, itemCount + "");
        // Unlike stopAutoTrackRecord, the record duration is sent as the raw number with no
        // division or rounding.
        map.put(KEY_RECORD_DURATION, duration + "");
        map.put(KEY_SELECT_MUSIC, music);
        UmengAnalytics.count(AnalyticsEvent.Freecapture_ClickFcSave, map);
    }
}
