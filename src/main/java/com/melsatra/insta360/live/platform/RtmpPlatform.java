/*
 * Streams to an address the user entered. Availability is a pattern check on the stored url, and
 * startLive passes that url on by setting mUrl and moving to STATE_PUSHING, with no server
 * request. Stopping, pausing, resuming and the result and dialog hooks do nothing.
 */
package com.melsatra.insta360.live.platform;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.melsatra.insta360.live.LiveManager;
import com.melsatra.insta360.live.liveinfo.RtmpLiveInfo;
import com.melsatra.insta360.model.manager.AirCaptureManager;

public class RtmpPlatform extends LivePlatform<RtmpLiveInfo> {

    public RtmpPlatform(Context context, AirCaptureManager.CaptureMode captureMode) {
        // Loads the saved info for this capture mode under PLATFORM_RTMP; checkAvailable and
        // startLive read its url, so it must not be null.
        super(context, (RtmpLiveInfo) LiveManager.getLiveInfo(captureMode, LiveManager.PLATFORM_RTMP), captureMode);
    }

    @Override
    public LiveAvailableStatus checkAvailable() {
        return !TextUtils.isEmpty(mLiveInfo.url) && mLiveInfo.url.matches("^((https|http|ftp|rtmp|mms)?:\\/\\/)[^\\s]+")
                ? LiveAvailableStatus.AVAILABLE : LiveAvailableStatus.IN_AVAILABLE;
    }

    @Override
    public void startLive() {
        mUrl = mLiveInfo.url;
        mStatus = LivePlatformStatus.STATE_PUSHING;
        // The listener can now take the address once through getRtmpUtl.
        mLiveListener.onStatusChanged();
    }

    @Override
    public void stopLive(boolean resetFlag, long recordTime) {
        
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public String getName() {
        return "RTMP";
    }

    @Override
    public String getPlayUrl() {
        // No playback link is offered, so callers get null.
        return null;
    }

    @Override
    void showLiveParamsDialog(long recordTime) {

    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {

    }
}
