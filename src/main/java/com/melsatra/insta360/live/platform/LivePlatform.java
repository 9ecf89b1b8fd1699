/*
 * Holds the shared state and lifecycle of one live-streaming target, typed by the kind of LiveInfo
 * it carries. Subclasses implement checkAvailable, startLive, stopLive, pause and resume. They
 * change mStatus, mUrl, mMsg and mLiveError, then call the LiveListener's onStatusChanged so the
 * owner can read the getters. getRtmpUtl and getError hand out their value once and then reset it,
 * so each result reaches only one reader. A listener must be set before any call that notifies it.
 */
package com.melsatra.insta360.live.platform;

import android.content.Context;
import android.content.Intent;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.live.LiveListener;
import com.melsatra.insta360.live.liveinfo.LiveInfo;
import com.melsatra.insta360.model.manager.AirCaptureManager;

public abstract class LivePlatform<T extends LiveInfo> {

    private static final Logger sLogger = Logger.getLogger(LivePlatform.class);

    protected Context mContext;
    protected LiveListener mLiveListener;
    protected LivePlatformStatus mStatus;
    /**
     * Last outcome, OK when nothing is pending; read and cleared by getError.
     */
    protected LiveError mLiveError;
    protected String mMsg;
    /**
     * Push address produced by startLive; null when none is waiting to be taken by getRtmpUtl.
     */
    protected String mUrl;
    protected T mLiveInfo;
    protected AirCaptureManager.CaptureMode mCaptureMode;

    /**
     * Among these constants, codes of 0 and above report success and negative codes report
     * failure.
     */
    public static final LiveError OK = new LiveError("OK", 0);
    public static final LiveError LIVE_SUCCESS_FOR_YOUTUBE = new LiveError("LIVE_SUCCESS_FOR_YOUTUBE", 1);
    public static final LiveError PAUSE_SUCCESS = new LiveError("PAUSE_SUCCESS", 2);
    public static final LiveError RESUME_SUCCESS = new LiveError("RESUME_SUCCESS", 3);
    public static final LiveError NET_WORK_ERROR = new LiveError("NETWORK_ERROR", -1000);
    public static final LiveError PAUSE_ERROR = new LiveError("PAUSE_ERROR", -1999);
    public static final LiveError RESUME_ERROR = new LiveError("RESUME_ERROR", -1998);
    public static final LiveError CREATE_STREAM_FAIL = new LiveError("CREATE_STREAM_FAIL", -1997);
    public static final LiveError BIND_STREAM_FAIL = new LiveError("BIND_STREAM_FAIL", -1996);

    public enum LivePlatformStatus {
        STATUS_INIT,
        STATE_PREPARING,
        STATE_PUSHING,
        STATE_LIVING,
        STATUS_PAUSE,
        STATE_STOPPING
    }

    public enum LiveAvailableStatus {
        AVAILABLE,
        IN_AVAILABLE,
        ERROR
    }

    public LivePlatform(Context context, T info, AirCaptureManager.CaptureMode mode) {
        mContext = context;
        mLiveInfo = info;
        mCaptureMode = mode;
        // A new platform starts idle, with no error, an empty message and no push address.
        mStatus = LivePlatform.LivePlatformStatus.STATUS_INIT;
        mLiveError = OK;
        mMsg = "";
        mUrl = null;
    }

    public void setLiveListener(LiveListener listener) {
        mLiveListener = listener;
    }

    public abstract LiveAvailableStatus checkAvailable();

    public abstract void startLive();

    public abstract void stopLive(boolean model, long time);

    public abstract void pause();

    public abstract void resume();

    /**
     * Returning the URL also clears it, so a second call before the next startLive gives null.
     */
    public String getRtmpUtl() {
        String url = mUrl;
        mUrl = null;
        return url;
    }

    public String getMsg() {
        return mMsg;
    }

    /**
     * Like getRtmpUtl, hands back the pending error and resets it to OK; after a network failure
     * the first call yields NETWORK_ERROR with code -1000, the next OK.
     */
    public LiveError getError() {
        LiveError error = mLiveError;
        mLiveError = OK;
        return error;
    }

    public boolean isProgressing() {
        return false;
    }

    public T getLiveInfo(){
        return mLiveInfo;
    }

    /**
     * Only STATE_LIVING clears the message and notifies the listener; every other status is stored
     * without a callback.
     */
    public void setStatus(LivePlatformStatus status) {
        mStatus = status;
        if (status == LivePlatformStatus.STATE_LIVING) {
            mMsg = "";
            mLiveListener.onStatusChanged();
        }
    }

    public LivePlatformStatus getStatus() {
        return mStatus;
    }

    abstract String getName();

    public abstract String getPlayUrl();

    abstract void showLiveParamsDialog(long time);

    public abstract void onResult(int requestCode, int resultCode, Intent data);

    /**
     * Pairs a readable name with a numeric code; the constructor is package-private, so code
     * outside this package uses the constants or instances a platform returns.
     */
    public static class LiveError {
        public String name;
        public int code;

        LiveError(String name, int code) {
            this.name = name;
            this.code = code;
        }
    }

}
