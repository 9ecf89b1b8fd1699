/*
 * Streams to a user-entered address. Its settings come from LiveManager with argument 3 for the
 * capture mode, and checkAvailable requires them to look like a URL. startLive makes no server
 * request: it hands the address over at once and moves straight to STATE_PUSHING.
 */
package com.melsatra.insta360one.live.platform;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.melsatra.insta360one.live.LiveManager;
import com.melsatra.insta360one.live.liveinfo.RtmpLiveInfo;
import com.melsatra.insta360one.model.manager.AirCaptureManager;

/**
 * 自定义的推流
 */

public class RtmpPlatform extends LivePlatform<RtmpLiveInfo> {

    public RtmpPlatform(final Context context, final AirCaptureManager.CaptureMode captureMode) {
        super(context, (RtmpLiveInfo) LiveManager.getLiveInfo(captureMode, 3), captureMode);
    }

    @Override
    public LiveAvailableStatus checkAvailable() {
        return !TextUtils.isEmpty(mLiveInfo.url) && mLiveInfo.url.matches("^((https|http|ftp|rtmp|mms)?:\\/\\/)[^\\s]+")
                ? LiveAvailableStatus.AVAILABLE : LiveAvailableStatus.IN_AVAILABLE;
    }

    @Override
    public String getName() {
        return "RTMP";
    }

    @Override
    public String getPlayUrl() {
        return null;
    }

    @Override
    void showLiveParamsDialog(long recordTime) {
    }

    @Override
    public void startLive() {
        // Publishes the address for getRtmpUtl and notifies the listener directly, because
        // setStatus would not notify for STATE_PUSHING.
        mUrl = mLiveInfo.url;
        mStatus = LivePlatformStatus.STATE_PUSHING;
        mLiveListener.onStatusChanged();
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void stopLive(boolean reset, long recordTime) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

}
