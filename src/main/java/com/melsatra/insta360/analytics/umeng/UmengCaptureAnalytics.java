/*
 * Turns camera-page user actions and capture results into analytics counts sent through
 * UmengAnalytics.count, with each public static method firing its own event. Simple methods send a
 * bare event. The shot and record methods first read the current filter, exposure, EV and
 * white-balance settings for the relevant mode from the AirCaptureManager singleton, then put them
 * as strings into a HashMap and merge in extra entries built by UmengUtils. Live methods ask
 * LiveManager for the platform chosen for a mode and use it both to pick which per-platform event
 * to send and to label the event. Nothing is stored between calls, so call order only decides the
 * order of the events.
 */
package com.melsatra.insta360.analytics.umeng;

import com.melsatra.insta360.analytics.AnalyticsEvent;
import com.melsatra.insta360.analytics.UmengAnalytics;
import com.melsatra.insta360.live.LiveManager;
import com.melsatra.insta360.live.liveinfo.FbLiveInfo;
import com.melsatra.insta360.live.liveinfo.LiveInfo;
import com.melsatra.insta360.model.manager.AirCaptureManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds no fields, so every method logs whatever the managers report at the moment it is called,
 * not at the moment of the user action.
 */
public class UmengCaptureAnalytics {
    public static void captureActivityEntered() {
        UmengAnalytics.count(AnalyticsEvent.CameraPage_Enter);
    }

    public static void captureHelpClicked() {
        UmengAnalytics.count(AnalyticsEvent.CameraPage_ClickConnectionProblemBtn);
    }

    public static void captureModeSwitchToCapture() {
        UmengAnalytics.count(AnalyticsEvent.CameraPage_SwitchToPhotoMode);
    }

    public static void captureModeSwitchToRecord() {
        UmengAnalytics.count(AnalyticsEvent.CameraPage_SwitchToRecordMode);
    }

    public static void captureModeSwitchToLive() {
        UmengAnalytics.count(AnalyticsEvent.CameraPage_SwitchToLiveMode);
    }

    public static void captureModeSwitchToLiveAnimation() {
        UmengAnalytics.count(AnalyticsEvent.DameraPage_SwitchToLiveAnimationMode);
    }

    public static void captureBleClicked() {
        UmengAnalytics.count(AnalyticsEvent.CameraPage_ClickConnectBluetooth);
    }

    /**
     * Reports the shutter press in photo mode with the settings in force for CaptureMode.CAPTURE;
     * Latency is sent here but not by the record counterpart.
     */
    public static void captureDoCapture() {
        HashMap<String, String> hashMap = new HashMap<>();
        // Each value is turned into a String before it goes in the map: the filter by its text,
        // enums by name(), and numbers by concatenation with an empty string.
        hashMap.put("StyleFilter", AirCaptureManager.getInstance().getStyleFilter(AirCaptureManager.CaptureMode.CAPTURE).getText());
        hashMap.put("BeautyFilterLevel", "" + AirCaptureManager.getInstance().getBeautyFilterLevel(AirCaptureManager.CaptureMode.CAPTURE));
        hashMap.put("Latency", "" + AirCaptureManager.getInstance().getLatency());
        hashMap.put("Exposure", AirCaptureManager.getInstance().getExposure(AirCaptureManager.CaptureMode.CAPTURE).name());
        // EV and WB are looked up with the exposure read again for CAPTURE, so they match the
        // Exposure entry only if that setting does not change in between. The raw EV setting is
        // divided by 32 as a float and rounded: 48 gives 1.5 and then 2, while -48 gives -1.5 and
        // then -1, because Math.round rounds halves up.
        hashMap.put("EV", "" + Math.round(AirCaptureManager.getInstance().getEVSetting(AirCaptureManager.CaptureMode.CAPTURE, AirCaptureManager.getInstance().getExposure(AirCaptureManager.CaptureMode.CAPTURE))/32f));
        hashMap.put("WB", AirCaptureManager.getInstance().getWB(AirCaptureManager.CaptureMode.CAPTURE, AirCaptureManager.getInstance().getExposure(AirCaptureManager.CaptureMode.CAPTURE)).name());
        // The getLocal entries are merged in last, after all settings, so the map is complete
        // before count is called.
        UmengUtils.addEntryToMap(hashMap, UmengUtils.getLocal());
        UmengAnalytics.count(AnalyticsEvent.CameraPage_ClickTakePhotoBtn, hashMap);
    }

    /**
     * Success carries only the getLocal entries, with no capture settings.
     */
    public static void captureCaptureSuccess() {
        HashMap<String, String> hashMap = new HashMap<>();
        UmengUtils.addEntryToMap(hashMap, UmengUtils.getLocal());
        UmengAnalytics.count(AnalyticsEvent.CameraPage_CaptureSuccess, hashMap);
    }

    /**
     * The numeric error is sent as its decimal string under ErrorCode; unlike the success path, no
     * getLocal entries are added.
     */
    public static void captureCaptureFail(int error) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("ErrorCode", "" + error);
        UmengAnalytics.count(AnalyticsEvent.CameraPage_ShootError, hashMap);
    }

    /**
     * Same steps as captureDoCapture but for CaptureMode.RECORD and without Latency; EV is rounded
     * the same way from the raw value over 32.
     */
    public static void captureDoRecord() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("StyleFilter", AirCaptureManager.getInstance().getStyleFilter(AirCaptureManager.CaptureMode.RECORD).getText());
        hashMap.put("BeautyFilterLevel", "" + AirCaptureManager.getInstance().getBeautyFilterLevel(AirCaptureManager.CaptureMode.RECORD));
        hashMap.put("Exposure", AirCaptureManager.getInstance().getExposure(AirCaptureManager.CaptureMode.RECORD).name());
        hashMap.put("EV", "" + Math.round(AirCaptureManager.getInstance().getEVSetting(AirCaptureManager.CaptureMode.RECORD, AirCaptureManager.getInstance().getExposure(AirCaptureManager.CaptureMode.RECORD))/32f));
        hashMap.put("WB", AirCaptureManager.getInstance().getWB(AirCaptureManager.CaptureMode.RECORD, AirCaptureManager.getInstance().getExposure(AirCaptureManager.CaptureMode.RECORD)).name());
        UmengUtils.addEntryToMap(hashMap, UmengUtils.getLocal());
        UmengAnalytics.count(AnalyticsEvent.CameraPage_ClickRecordBtn, hashMap);
    }

    public static void captureRecordSuccess(long time) {
        HashMap<String, String> hashMap = new HashMap<>();
        UmengUtils.addEntryToMap(hashMap, UmengUtils.getLocal());
        // The third argument to count is time divided by 1000 with integer division and cast to
        // int: 61999 gives 61, and anything under 1000 gives 0.
        UmengAnalytics.count(AnalyticsEvent.CameraPage_RecordSuccess, hashMap, (int)(time / 1000));
    }

    public static void captureRecordFail(int error) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("ErrorCode", "" + error);
        UmengAnalytics.count(AnalyticsEvent.CameraPage_StopRecordError, hashMap);
    }

    public static void captureRecordStopQuick() {
        UmengAnalytics.count(AnalyticsEvent.CameraPage_RecordStopQucik);
    }

    public static void captureEnterAlbumWhenCapture() {
        UmengAnalytics.count(AnalyticsEvent.CameraPage_EnterAlbumPageViaThumbnailAfterTakePhoto);
    }

    public static void captureEnterAlbumWhenRecord() {
        UmengAnalytics.count(AnalyticsEvent.CameraPage_EnterAlbumPageViaThumbnailAfterRecord);
    }

    /**
     * Labels a press in LIVE mode with fps, plus bitrate and resolution for LIVE on the platform
     * LiveManager reports, plus the LIVE exposure and the platform itself.
     */
    public static void CameraPage_Click360LiveBtn() {
        AirCaptureManager.CaptureMode mode = AirCaptureManager.CaptureMode.LIVE;
        int platform = LiveManager.getPlatform(mode);
        HashMap<String, String> hashMap = new HashMap<>();
        UmengUtils.addEntryToMap(hashMap, UmengUtils.getFps());
        UmengUtils.addEntryToMap(hashMap, UmengUtils.getBitrate(AirCaptureManager.CaptureMode.LIVE, platform));
        UmengUtils.addEntryToMap(hashMap, UmengUtils.getResolution(AirCaptureManager.CaptureMode.LIVE, platform));
        UmengUtils.addEntryToMap(hashMap, UmengUtils.getExposure(AirCaptureManager.CaptureMode.LIVE));
        UmengUtils.addEntryToMap(hashMap, UmengUtils.getLivePlatform(platform));
        UmengAnalytics.count(AnalyticsEvent.CameraPage_Click360LiveBtn, hashMap);
    }

    /**
     * Mirrors CameraPage_Click360LiveBtn for LIVE_ANIMATION, sending its own event with the same
     * five kinds of entries.
     */
    public static void CameraPage_ClickAnimationLiveBtn() {
        AirCaptureManager.CaptureMode mode = AirCaptureManager.CaptureMode.LIVE_ANIMATION;
        int platform = LiveManager.getPlatform(mode);
        HashMap<String, String> hashMap = new HashMap<>();
        UmengUtils.addEntryToMap(hashMap, UmengUtils.getFps());
        UmengUtils.addEntryToMap(hashMap, UmengUtils.getBitrate(mode, platform));
        UmengUtils.addEntryToMap(hashMap, UmengUtils.getResolution(mode, platform));
        UmengUtils.addEntryToMap(hashMap, UmengUtils.getExposure(mode));
        UmengUtils.addEntryToMap(hashMap, UmengUtils.getLivePlatform(platform));
        UmengAnalytics.count(AnalyticsEvent.CameraPage_ClickAnimationLiveBtn, hashMap);
    }

    /**
     * One shutter press in a live mode can send two events: first the mode event with settings,
     * then a per-platform event.
     */
    public static void CameraPage_ClickShutter(AirCaptureManager.CaptureMode mode) {
        // Only LIVE and LIVE_ANIMATION get the settings event; any other mode goes straight to the
        // platform lookup.
        if (mode == AirCaptureManager.CaptureMode.LIVE) {
            CameraPage_Click360LiveBtn();
        } else if (mode == AirCaptureManager.CaptureMode.LIVE_ANIMATION) {
            CameraPage_ClickAnimationLiveBtn();
        }

        int platform = LiveManager.getPlatform(mode);
        // platform: 0 Facebook, 1 YouTube, 2 Weibo, 3 other (RTMP)
        switch (platform) {
            case LiveManager.PLATFORM_FACEBOOK:
                CameraPgae_ClickLiveBtnWithFB(mode);
                break;
            case LiveManager.PLATFORM_YOUTUBE:
                CameraPgae_ClickLiveBtnWithYoutube();
                break;
            case LiveManager.PLATFORM_WEIBO:
                CameraPgae_ClickLiveBtnWithWeibo();
                break;
            case LiveManager.PLATFORM_RTMP:
                CameraPgae_ClickLiveBtnWithOther();
                break;
        }
    }

    /**
     * Sends only when the live info LiveManager holds for this mode and its platform is an
     * FbLiveInfo; in every other case, null included, no event goes out.
     */
    public static void CameraPgae_ClickLiveBtnWithFB(AirCaptureManager.CaptureMode mode) {
        HashMap<String, String> hashMap = new HashMap<>();
        LiveInfo liveInfo = LiveManager.getLiveInfo(mode, LiveManager.getPlatform(mode));
        if (liveInfo != null && liveInfo instanceof FbLiveInfo) {
            // Starts as SHARE_TO_TIMELINE, so a shareTo value matching none of the three constants
            // is still reported as timeline.
            String option = "SHARE_TO_TIMELINE";

            switch (((FbLiveInfo) liveInfo).shareTo) {
                case FbLiveInfo.SHARE_TO_TIMELINE:
                    option = "SHARE_TO_TIMELINE";
                    break;
                case FbLiveInfo.SHARE_TO_GROUP:
                    option = "SHARE_TO_GROUP";
                    break;
                case FbLiveInfo.SHARE_TO_PAGE:
                    option = "SHARE_TO_PAGE";
                    break;
            }

            hashMap.put("liveTo", option);
            UmengAnalytics.count(AnalyticsEvent.CameraPgae_ClickLiveBtnWithFB, hashMap);
        }
    }

    public static void CameraPgae_ClickLiveBtnWithYoutube() {
        UmengAnalytics.count(AnalyticsEvent.CameraPgae_ClickLiveBtnWithYoutube);
    }

    public static void CameraPgae_ClickLiveBtnWithWeibo() {
        UmengAnalytics.count(AnalyticsEvent.CameraPgae_ClickLiveBtnWithWeibo);
    }

    public static void CameraPgae_ClickLiveBtnWithOther() {
        UmengAnalytics.count(AnalyticsEvent.CameraPgae_ClickLiveBtnWithOther);
    }

    /**
     * Takes the platform as given instead of asking LiveManager, unlike the push and stop methods
     * below.
     */
    public static void CameraPage_LiveAuthorizeSuccess(int platform) {
        HashMap<String, String> hashMap = new HashMap<>();
        UmengUtils.addEntryToMap(hashMap, UmengUtils.getLivePlatform(platform));
        UmengAnalytics.count(AnalyticsEvent.CameraPage_LiveAuthorizeSuccess, hashMap);
    }

    public static void CameraPage_LivePushSuccess(AirCaptureManager.CaptureMode mode) {
        int platform = LiveManager.getPlatform(mode);
        HashMap<String, String> hashMap = new HashMap<>();
        UmengUtils.addEntryToMap(hashMap, UmengUtils.getLivePlatform(platform));
        UmengAnalytics.count(AnalyticsEvent.CameraPage_LivePushSuccess, hashMap);
    }

    public static void CameraPage_YoutubeCreateRoomSuccess() {
        UmengAnalytics.count(AnalyticsEvent.CameraPage_YoutubeCreateRoomSuccess);
    }

    /**
     * time is passed to count unchanged, with no division as in captureRecordSuccess.
     */
    public static void CameraPage_StopLive(AirCaptureManager.CaptureMode mode, int time) {
        int platform = LiveManager.getPlatform(mode);
        HashMap<String, String> hashMap = new HashMap<>();
        UmengUtils.addEntryToMap(hashMap, UmengUtils.getLivePlatform(platform));
        UmengAnalytics.count(AnalyticsEvent.CameraPage_StopLive, hashMap, time);
    }

    public static void CameraPage_StopLiveSuccess(AirCaptureManager.CaptureMode mode, int time) {
        int platform = LiveManager.getPlatform(mode);
        HashMap<String, String> hashMap = new HashMap<>();
        UmengUtils.addEntryToMap(hashMap, UmengUtils.getLivePlatform(platform));
        UmengAnalytics.count(AnalyticsEvent.CameraPage_StopLiveSuccess, hashMap, time);
    }

    /**
     * Maps each of the four LiveManager platform constants to its own event; any other value sends
     * nothing.
     */
    public static void CameraPage_ChoosePlatformClick(int platform) {
        switch (platform) {
            case LiveManager.PLATFORM_FACEBOOK:
                CameraPage_ChoosePlatformClickFB();
                break;
            case LiveManager.PLATFORM_YOUTUBE:
                CameraPage_ChoosePlatformClickYoutube();
                break;
            case LiveManager.PLATFORM_WEIBO:
                CameraPage_ChoosePlatformClickWeibo();
                break;
            case LiveManager.PLATFORM_RTMP:
                CameraPage_ChoosePlatformClickOther();
                break;
        }
    }

    public static void CameraPage_ChoosePlatformClickFB() {
        UmengAnalytics.count(AnalyticsEvent.CameraPage_ChoosePlatformClickFB);
    }

    public static void CameraPage_ChoosePlatformClickYoutube() {
        UmengAnalytics.count(AnalyticsEvent.CameraPage_ChoosePlatformClickYoutube);
    }

    public static void CameraPage_ChoosePlatformClickPeriscope() {
        UmengAnalytics.count(AnalyticsEvent.CameraPage_ChoosePlatformClickPeriscope);
    }

    public static void CameraPage_ChoosePlatformClickWeibo() {
        UmengAnalytics.count(AnalyticsEvent.CameraPage_ChoosePlatformClickWeibo);
    }

    public static void CameraPage_ChoosePlatformClickOther() {
        UmengAnalytics.count(AnalyticsEvent.CameraPage_ChoosePlatformClickOther);
    }

    public static void CameraPage_ClickLinkToFB() {
        UmengAnalytics.count(AnalyticsEvent.CameraPage_ClickLinkToFB);
    }

    public static void CameraPage_LinkToFBSuccess() {
        UmengAnalytics.count(AnalyticsEvent.CameraPage_LinkToFBSuccess);
    }

    /**
     * Same cases as in CameraPgae_ClickLiveBtnWithFB, but each share target has its own event, and
     * an unmatched shareTo sends nothing instead of falling back to timeline.
     */
    public static void CameraPage_LiveToFB(int shareTo) {
        switch (shareTo) {
            case FbLiveInfo.SHARE_TO_TIMELINE:
                CameraPage_LiveToFBTimeline();
                break;
            case FbLiveInfo.SHARE_TO_GROUP:
                CameraPage_LiveToFBGroup();
                break;
            case FbLiveInfo.SHARE_TO_PAGE:
                CameraPage_LiveToFBPage();
                break;
        }
    }

    public static void CameraPage_LiveToFBTimeline() {
        UmengAnalytics.count(AnalyticsEvent.CameraPage_LiveToFBTimeline);
    }

    public static void CameraPage_LiveToFBGroup() {
        UmengAnalytics.count(AnalyticsEvent.CameraPage_LiveToFBGroup);
    }

    public static void CameraPage_LiveToFBPage() {
        UmengAnalytics.count(AnalyticsEvent.CameraPage_LiveToFBPage);
    }

    public static void CameraPage_ClickLinkToYoutube() {
        UmengAnalytics.count(AnalyticsEvent.CameraPage_ClickLinkToYoutube);
    }

    public static void CameraPage_LinkToYoutubeSuccess() {
        UmengAnalytics.count(AnalyticsEvent.CameraPage_LinkToYoutubeSuccess);
    }

    public static void CameraPage_LinkToWeibo() {
        UmengAnalytics.count(AnalyticsEvent.CameraPage_LinkToWeibo);
    }

    public static void CameraPage_LinkToWeiboSuccess() {
        UmengAnalytics.count(AnalyticsEvent.CameraPage_LinkToWeiboSuccess);
    }

    /**
     * Picks one of eight stop events from the mode and the platform LiveManager reports for it.
     * Modes other than LIVE and LIVE_ANIMATION, and unmatched platforms, send nothing.
     */
    public static void CameraPage_LiveStop(AirCaptureManager.CaptureMode mode, int time) {
        int platform = LiveManager.getPlatform(mode);
        // A switch on an enum throws NullPointerException when mode is null, if getPlatform(null)
        // returns normally first.
        switch (mode) {
            case LIVE:
                switch (platform) {
                    case LiveManager.PLATFORM_FACEBOOK:
                        CameraPage_FacebookLiveStop(time);
                        break;
                    case LiveManager.PLATFORM_YOUTUBE:
                        CameraPage_YoutubeLiveStop(time);
                        break;
                    case LiveManager.PLATFORM_WEIBO:
                        CameraPage_WeiboLiveStop(time);
                        break;
                    case LiveManager.PLATFORM_RTMP:
                        CameraPage_RTMPLiveStop(time);
                        break;
                }
                break;
            case LIVE_ANIMATION:
                switch (platform) {
                    case LiveManager.PLATFORM_FACEBOOK:
                        CameraPage_FacebookAnimationLiveStop(time);
                        break;
                    case LiveManager.PLATFORM_YOUTUBE:
                        CameraPage_YoutubeAnimationLiveStop(time);
                        break;
                    case LiveManager.PLATFORM_WEIBO:
                        CameraPage_WeiboAnimationLiveStop(time);
                        break;
                    case LiveManager.PLATFORM_RTMP:
                        CameraPage_RTMPAnimationLiveStop(time);
                        break;
                }
                break;
        }
    }

    /**
     * Each stop method sends an empty map with the duration as the third argument to count, so the
     * event carries only that value.
     */
    public static void CameraPage_FacebookLiveStop(int duration) {
        Map<String,String> map = new HashMap<>();
        UmengAnalytics.count(AnalyticsEvent.CameraPage_FacebookLiveStop,map,duration);
    }

    public static void CameraPage_PeriscopeLiveStop(int duration) {
        Map<String,String> map = new HashMap<>();
        UmengAnalytics.count(AnalyticsEvent.CameraPage_PeriscopeLiveStop,map,duration);
    }

    public static void CameraPage_YoutubeLiveStop(int duration) {
        Map<String,String> map = new HashMap<>();
        UmengAnalytics.count(AnalyticsEvent.CameraPage_YoutubeLiveStop,map,duration);
    }

    public static void CameraPage_WeiboLiveStop(int duration) {
        Map<String,String> map = new HashMap<>();
        UmengAnalytics.count(AnalyticsEvent.CameraPage_WeiboLiveStop,map,duration);
    }

    public static void CameraPage_RTMPLiveStop(int duration) {
        Map<String,String> map = new HashMap<>();
        UmengAnalytics.count(AnalyticsEvent.CameraPage_RTMPLiveStop,map,duration);
    }

    public static void CameraPage_FacebookAnimationLiveStop(int duration) {
        Map<String,String> map = new HashMap<>();
        UmengAnalytics.count(AnalyticsEvent.CameraPage_FacebookAnimationLiveStop,map,duration);
    }

    public static void CameraPage_PeriscopeAnimationLiveStop(int duration) {
        Map<String,String> map = new HashMap<>();
        UmengAnalytics.count(AnalyticsEvent.CameraPage_PeriscopeAnimationLiveStop, map, duration);
    }

    public static void CameraPage_YoutubeAnimationLiveStop(int duration) {
        Map<String,String> map = new HashMap<>();
        UmengAnalytics.count(AnalyticsEvent.CameraPage_YoutubeAnimationLiveStop, map, duration);
    }

    public static void CameraPage_WeiboAnimationLiveStop(int duration) {
        Map<String,String> map = new HashMap<>();
        UmengAnalytics.count(AnalyticsEvent.CameraPage_WeiboAnimationLiveStop, map, duration);
    }

    public static void CameraPage_RTMPAnimationLiveStop(int duration) {
        Map<String,String> map = new HashMap<>();
        UmengAnalytics.count(AnalyticsEvent.CameraPage_RTMPAnimationLiveStop, map, duration);
    }
}
