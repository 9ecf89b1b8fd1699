/*
 * Fronts one live-streaming platform per capture mode and keeps the per-mode choices in shared
 * preferences. The constructor calls switchPlatform, which reads the stored platform index for the
 * mode and builds the matching LivePlatform. Every instance method then forwards to that object.
 * The static helpers store the chosen index and each platform's LiveInfo as JSON, with keys built
 * from the capture mode name, so each mode keeps its own platform and settings. FacebookPlatform
 * reads its stored LiveInfo through getLiveInfo when it is built, so settings saved with
 * setLiveInfo reach it on the next switchPlatform.
 */
package com.melsatra.insta360.live;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.live.liveinfo.FbLiveInfo;
import com.melsatra.insta360.live.liveinfo.LiveInfo;
import com.melsatra.insta360.live.liveinfo.RtmpLiveInfo;
import com.melsatra.insta360.live.liveinfo.WbLiveInfo;
import com.melsatra.insta360.live.liveinfo.YtLiveInfo;
import com.melsatra.insta360.live.platform.FacebookPlatform;
import com.melsatra.insta360.live.platform.LivePlatform;
import com.melsatra.insta360.live.platform.RtmpPlatform;
import com.melsatra.insta360.live.platform.WbPlatform;
import com.melsatra.insta360.live.platform.YoutubePlatform;
import com.melsatra.insta360.model.manager.AirCaptureManager;

public class LiveManager {

    /**
     * Platform indexes: setPlatform stores these values, and getLiveInfo appends them to its
     * preference key.
     */
    public static final int PLATFORM_FACEBOOK = 0;
    public static final int PLATFORM_YOUTUBE = 1;
    public static final int PLATFORM_WEIBO = 2;
    public static final int PLATFORM_RTMP = 3;

    private Context mContext;

    /**
     * Current platform. It stays null until switchPlatform matches one of the four indexes.
     */
    private LivePlatform livePlatform;

    public LiveManager(Context context, AirCaptureManager.CaptureMode captureMode) {
        mContext = context;
        switchPlatform(captureMode);
    }

    /**
     * Replaces the platform with a fresh one for the stored index. A stored value outside 0–3
     * matches no case and leaves livePlatform as it was, which is null on the first call from the
     * constructor.
     */
    public void switchPlatform(AirCaptureManager.CaptureMode captureMode) {
        switch (getPlatform(captureMode)) {
            case PLATFORM_FACEBOOK:
                livePlatform = new FacebookPlatform(mContext, captureMode);
                break;
            case PLATFORM_YOUTUBE:
                livePlatform = new YoutubePlatform(mContext, captureMode);
                break;
            case PLATFORM_WEIBO:
                livePlatform = new WbPlatform(mContext, captureMode);
                break;
            case PLATFORM_RTMP:
                livePlatform = new RtmpPlatform(mContext, captureMode);
                break;
        }
    }

    public LivePlatform.LiveAvailableStatus checkLive() {
        return livePlatform.checkAvailable();
    }

    /**
     * The listener is set before startLive because a platform may report status changes from
     * inside startLive itself, as FacebookPlatform does when it moves to STATE_PREPARING.
     */
    public void startLive(LiveListener liveListener) {
        livePlatform.setLiveListener(liveListener);
        livePlatform.startLive();
    }

    public void stopLive(boolean isLiveStop, long lastRecord) {
        livePlatform.stopLive(isLiveStop, lastRecord);
    }

    public void setLiveStatus(LivePlatform.LivePlatformStatus status) {
        livePlatform.setStatus(status);
    }

    public String getRtmpUrl() {
        return livePlatform.getRtmpUtl();
    }

    public String getMsg() {
        return livePlatform.getMsg();
    }

    public LivePlatform.LiveError getError() {
        return livePlatform.getError();
    }

    public String getPlayUrl() {
        return livePlatform.getPlayUrl();
    }

    public void onResult(int requestCode, int resultCode, Intent data) {
        livePlatform.onResult(requestCode, resultCode, data);
    }

    public LivePlatform.LivePlatformStatus getLiveStatus() {
        return livePlatform.getStatus();
    }

    public void pause() {
        livePlatform.pause();
    }

    public void resume() {
        livePlatform.resume();
    }

    public boolean isProgressing() {
        return livePlatform.isProgressing();
    }

    /**
     * The key is the mode name plus a fixed suffix, so mode LIVE reads
     * "LIVECURRENT_LIVE_PLATFORM". With nothing stored, the default is PLATFORM_FACEBOOK.
     */
    public static int getPlatform(AirCaptureManager.CaptureMode captureMode) {
        return SharedPreferenceUtils.getInt(captureMode.name() + "CURRENT_LIVE_PLATFORM", PLATFORM_FACEBOOK);
    }

    public static void setPlatform(AirCaptureManager.CaptureMode captureMode, int platform) {
        SharedPreferenceUtils.setInt(captureMode.name() + "CURRENT_LIVE_PLATFORM", platform);
    }

    /**
     * The key is the mode name followed by the platform number, so LIVE and PLATFORM_YOUTUBE give
     * "LIVE1". Returns null when nothing or an empty string is stored, or when platform is not one
     * of the four indexes.
     */
    public static LiveInfo getLiveInfo(AirCaptureManager.CaptureMode captureMode, int platform) {
        String json = SharedPreferenceUtils.getString(captureMode.name() + platform, "");
        if (!TextUtils.isEmpty(json)) {
            switch (platform) {
                case PLATFORM_FACEBOOK:
                    return new FbLiveInfo(json);
                case PLATFORM_YOUTUBE:
                    return new YtLiveInfo(json);
                case PLATFORM_WEIBO:
                    return new WbLiveInfo(json);
                case PLATFORM_RTMP:
                    return new RtmpLiveInfo(json);
            }
        }
        return null;
    }

    public static void setLiveInfo(AirCaptureManager.CaptureMode captureMode, int platform, LiveInfo liveInfo) {
        // Storing an empty string for null makes getLiveInfo return null afterwards, the same as
        // never having saved.
        if (liveInfo == null) {
            SharedPreferenceUtils.setString(captureMode.name() + platform, "");
        } else {
            SharedPreferenceUtils.setString(captureMode.name() + platform, liveInfo.toJson().toString());
        }
    }

}
