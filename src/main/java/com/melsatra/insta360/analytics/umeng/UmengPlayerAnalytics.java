/*
 * Reports playback-page activity on a photo or video work to analytics. Most methods take an
 * AirWork, return without counting when it is null, and choose between a photo event and a video
 * event from isPhoto, with attributes in a fresh string map. playerStart and playerEnd are a pair
 * linked by a static timestamp: playerStart stores the uptime when viewing begins and playerEnd
 * turns the elapsed time into whole seconds passed to count as a numeric value. The share methods
 * can fire a general event and a more specific one with the same map.
 */
package com.melsatra.insta360.analytics.umeng;

import android.os.SystemClock;

import com.melsatra.insta360.Groups;
import com.melsatra.insta360.IGroupsDependency;
import com.melsatra.insta360.analytics.AnalyticsEvent;
import com.melsatra.insta360.analytics.UmengAnalytics;
import com.melsatra.insta360.model.camera.stylefilter.StyleFilter;
import com.melsatra.insta360.model.manager.model.AirWork;

import java.util.HashMap;

public class UmengPlayerAnalytics {

    /**
     * Uptime in milliseconds from the last playerStart call with a non-null work; being static it
     * is shared by all works, so only the most recent start is kept and playerEnd measures from
     * it. Call playerStart before playerEnd.
     */
    private static long mAnalyticsPlayStartTime;

    /**
     * 播放开始 count
     */
    public static void playerStart(AirWork airWork) {
        // A null work counts nothing and leaves the stored start time unchanged.
        if(airWork == null) return;

        // SystemClock.uptimeMillis is not affected by wall-clock changes, but it does not advance
        // while the device is in deep sleep.
        mAnalyticsPlayStartTime = SystemClock.uptimeMillis();
        HashMap<String, String> map = new HashMap<>();
        // The panorama flag is the negation of isUnPanorama, sent as "true" or "false".
        map.put("IsPanorama", (!airWork.isUnPanorama()) +"");

        if(airWork.isPhoto()) {
            /** 打开照片 */
            UmengAnalytics.count(AnalyticsEvent.PlaybackPage_Enter, map);
        } else {
            // Only the video event carries the work's duration.
            map.put("Duration", airWork.getDuration() +"");
            /** 打开视频 */
            UmengAnalytics.count(AnalyticsEvent.PlaybackPage_ViewVideo, map);
        }
    }

    /**
     * 播放结束 duration
     */
    public static void playerEnd(AirWork airWork , float progress) {
        if(airWork == null) return;

        long analyticsPlayEndTime = SystemClock.uptimeMillis();
        HashMap<String, String> map = new HashMap<>();
        map.put("IsPanorama", (!airWork.isUnPanorama()) +"");

        // Integer division drops the fraction, so 5999 ms elapsed gives 5 seconds and anything
        // under 1000 ms gives 0.
        int duration = (int) ((analyticsPlayEndTime - mAnalyticsPlayStartTime) / 1000);
        /** 看完照片 */
        if(airWork.isPhoto()) {
            UmengAnalytics.count(AnalyticsEvent.PlaybackPage_ViewPhoto, map, duration);
        } else {
            // progress is scaled by 100 and rounded to a whole percentage, so 0.456 gives 45.6,
            // which rounds to 46.
            map.put("Progress", Math.round(progress * 100) + "");
            /** 看完视频 */
            UmengAnalytics.count(AnalyticsEvent.PlaybackPage_ViewVideoDone, map, duration);
        }
    }

    /**
     * 单击风格滤镜
     */
    public static void playerStyleFilterClick( StyleFilter styleFilter) {
        // A null filter counts nothing; otherwise its display text is the only attribute.
        if(styleFilter == null) return;

        HashMap<String, String> map = new HashMap<>();
        map.put("StyleFilter", styleFilter.getText());
        UmengAnalytics.count(AnalyticsEvent.PlaybackPage_ClickFilter, map);
    }

    /**
     * 保存风格滤镜
     */
    public static void playerStyleFilterApply(AirWork airWork , StyleFilter styleFilter) {
        // Nothing is counted unless both the work and the filter are present; the work only
        // decides between the photo and video events.
        if(airWork == null || styleFilter == null) return;

        HashMap<String, String> map = new HashMap<>();
        map.put("StyleFilter", styleFilter.getText());
        if(airWork.isPhoto()) {
            /** 保存照片风格滤镜 */
            UmengAnalytics.count(AnalyticsEvent.PlaybackPage_SavePhotoFilter, map);
        } else {
            /** 保存视频风格滤镜 */
            UmengAnalytics.count(AnalyticsEvent.PlaybackPage_SaveVideoFilter, map);
        }
    }

    /**
     * 单击美颜滤镜
     */
    public static void playerBeautyFilterClick( int beautyFilterLevel) {
        HashMap<String, String> map = new HashMap<>();
        map.put("BeautyFilterLevel", beautyFilterLevel +"");
        UmengAnalytics.count(AnalyticsEvent.PlaybackPage_ClickBeauty, map);
    }

    /**
     * 保存美颜滤镜
     */
    public static void playerBeautyFilterApply(AirWork airWork , int beautyFilterLevel) {
        if(airWork == null) return;

        HashMap<String, String> map = new HashMap<>();
        map.put("BeautyFilterLevel", beautyFilterLevel +"");
        if(airWork.isPhoto()) {
            /** 保存照片美颜滤镜 */
            UmengAnalytics.count(AnalyticsEvent.PlaybackPage_SavePhotoBeauty, map);
        } else {
            /** 保存视频美颜滤镜 */
            UmengAnalytics.count(AnalyticsEvent.PlaybackPage_SaveVideoBeauty, map);
        }
    }

    /**
     * 切换策略
     */
    public static void playerStrategyChanged(AirWork airWork ,String strategy) {
        if(airWork == null) return;

        HashMap<String, String> map = new HashMap<>();
        map.put("Strategy", strategy);
        if(airWork.isPhoto()) {
            /** 切换照片模式 */
            UmengAnalytics.count(AnalyticsEvent.PlaybackPage_ViewPhotoChangeMode, map);
        } else {
            /** 切换视频模式 */
            UmengAnalytics.count(AnalyticsEvent.PlaybackPage_ViewVideoChangeMode, map);
        }
    }

    /**
     * 单击分享
     *
     * @param from 1: 从相机页面进入, 2: 从本地相册进入
     */
    public static void playerShareClicked(int from, AirWork airWork) {
        if(airWork == null) return;

        // This one map holds the panorama flag and the locale entry, and it is reused by both
        // events counted below.
        HashMap<String, String> map = new HashMap<>();
        map.put("IsPanorama", (!airWork.isUnPanorama()) +"");
        UmengUtils.addEntryToMap(map, UmengUtils.getLocal());
        // A photo share click counts the general photo share event first. When from is 1 (camera
        // page) or 2 (local album), it also counts a second event for that source; any other value
        // counts only the general one.
        if(airWork.isPhoto()) {
            /** 照片播放页单击"分享" */
            UmengAnalytics.count(AnalyticsEvent.PlaybackPage_PhotoPageClickShare, map);
            /** 从不同页面进入进行分享 */
            switch (from) {
                case 1:
                    /** 从相机页面进入用户点击分享按钮的次数 */
                    UmengAnalytics.count(AnalyticsEvent.PlaybackPage_EnterFromCameraPageClickShareImage, map);
                    break;
                case 2:
                    /** 从本地相册进入进入用户点击分享按钮的次数 */
                    UmengAnalytics.count(AnalyticsEvent.PlaybackPage_EnterFromAlbumPageClickShareImage, map);
                    break;
            }
        } else {
            /** 视频播放页单击"分享" */
            UmengAnalytics.count(AnalyticsEvent.PlaybackPage_VideoPageClickShare, map);
            switch (from) {
                case 1:
                    /** 从相机页面进入用户点击分享按钮的次数 */
                    UmengAnalytics.count(AnalyticsEvent.PlaybackPage_EnterFromCameraPageClickShareVideo, map);
                    break;
                case 2:
                    /** 从本地相册进入进入用户点击分享按钮的次数 */
                    UmengAnalytics.count(AnalyticsEvent.PlaybackPage_EnterFromAlbumPageClickShareVideo, map);
                    break;
            }
        }
    }

    /**
     * 切换VR全景
     */
    public static void playerSwitchVR(boolean isVR) {
        if(isVR) {
            /** 切换到VR模式 */
            UmengAnalytics.count(AnalyticsEvent.PlaybackPage_SwitchToVRMode);
        } else {
            /** 切换到普通模式 */
            UmengAnalytics.count(AnalyticsEvent.PlaybackPage_SwitchToNormalMode);
        }
    }

    /**
     * 切换陀螺仪
     */
    public static void playerSwitchHeaderTracker(boolean isGryoOpen) {
        HashMap<String, String> map = new HashMap<>();
        // The gyro state goes in as an attribute of a single event, whereas playerSwitchAutoGyro
        // picks between two events.
        map.put("IsGyroOn", isGryoOpen +"");
        UmengAnalytics.count(AnalyticsEvent.PlaybackPage_SwitchToGyroController, map);
    }

    /**
     * 切换自动视野矫正
     */
    public static void playerSwitchAutoGyro(boolean isGryoOpen) {
        HashMap<String, String> map = new HashMap<>();
        // Only the locale entry is attached; the on or off state is carried by which event is
        // counted.
        UmengUtils.addEntryToMap(map, UmengUtils.getLocal());
        if(isGryoOpen) {
            /** 开启跟随视角 */
            UmengAnalytics.count(AnalyticsEvent.PlaybackPage_OpenAutoImageCalibration, map);
        } else {
            /** 关闭跟随视角 */
            UmengAnalytics.count(AnalyticsEvent.PlaybackPage_CloseAutoImageCalibration, map);
        }
    }

    /**
     * 资源加载失败
     */
    public static void playerLoadSourceError(AirWork airWork) {
        if(airWork == null) return;

        HashMap<String, String> map = new HashMap<>();
        // A work with no local copy is reported as "Camera" and one with a local copy as "Local".
        map.put("FileLocation", airWork.getLocalWork() == null ? "Camera" : "Local");
        UmengAnalytics.count(AnalyticsEvent.PlaybackPage_PlayerError, map);
    }

    /**
     * 选择分享平台
     */
    public static void playerSelectShareTarget(AirWork airWork, String shareTargetId) {
        // Returning early when either argument is null means shareTargetId.equals below never runs
        // on a null receiver.
        if(airWork == null || shareTargetId == null) return;

        HashMap<String, String> map = new HashMap<>();
        map.put("IsPanorama",(!airWork.isUnPanorama()) + "");
        map.put("Platform", shareTargetId);
        // Besides panorama and platform, the login state, locale, city and language entries are
        // appended through the UmengUtils getters.
        UmengUtils.addEntryToMap(map, UmengUtils.getIsLoginEntry());
        UmengUtils.addEntryToMap(map, UmengUtils.getLocal());
        UmengUtils.addEntryToMap(map, UmengUtils.getCity());
        UmengUtils.addEntryToMap(map, UmengUtils.getLanguage());
        if(airWork.isPhoto()) {
            /** 照片播放页选择分享平台 */
            UmengAnalytics.count(AnalyticsEvent.PlaybackPage_ViewPhotoSelectPlatform, map);
            // When the chosen id equals the id Groups returns for the LOCAL share target, an
            // export event is also counted with the same map, so a local save counts both the
            // platform selection and the export.
            if(shareTargetId.equals(Groups.getInstance().shareGetShareTargetId(IGroupsDependency.ShareTarget.LOCAL))) {
                UmengAnalytics.count(AnalyticsEvent.PlaybackPage_360PhotoExport, map);
            }
        } else {
            /** 视频播放页选择分享平台 */
            UmengAnalytics.count(AnalyticsEvent.PlaybackPage_ViewVideoSelectPlatform, map);
            // Same local-target check as the photo branch, counting the video export event.
            if(shareTargetId.equals(Groups.getInstance().shareGetShareTargetId(IGroupsDependency.ShareTarget.LOCAL))) {
                UmengAnalytics.count(AnalyticsEvent.PlaybackPage_360VideoExport, map);
            }
        }
    }
}
