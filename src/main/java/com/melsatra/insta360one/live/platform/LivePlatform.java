/*
 * Defines the shared state and lifecycle for a live-streaming destination, typed by its settings
 * class. A subclass reads its settings at construction. It then moves mStatus through
 * LivePlatformStatus as startLive, pause, resume and stopLive run, and reports changes through the
 * LiveListener. Callers pull results back with getRtmpUtl, getError and getMsg. The first two are
 * read-once: they return the stored value and reset it, so the same stream address or error is not
 * consumed twice.
 */
package com.melsatra.insta360one.live.platform;

import android.content.Context;
import android.content.Intent;

import com.melsatra.insta360one.live.LiveListener;
import com.melsatra.insta360one.live.liveinfo.LiveInfo;
import com.melsatra.insta360one.model.manager.AirCaptureManager;
import com.melsatra.insta360one.util.Logger;

/**
 * 平台父类
 */

public abstract class LivePlatform<T extends LiveInfo> {
    private final static Logger sLogger = Logger.getLogger(LivePlatform.class);

    /**
     * Codes split by sign: zero and positive values mark successful states, negative values mark
     * failures. Subclasses in this package may build further LiveError values carrying server
     * codes.
     */
    public static final LiveError OK = new LiveError("OK", 0);// 开启直播或者暂停成功
    public static final LiveError LIVE_SUCCESS_FOR_YOUTUBE = new LiveError("LIVE_SUCCESS_FOR_YOUTUBE", 1); // 开启直播成功，YOUTUBE需要此状态
    public static final LiveError PAUSE_SUCCESS = new LiveError("PAUSE_SUCCESS", 2);// 暂停直播成功
    public static final LiveError RESUME_SUCCESS = new LiveError("RESUME_SUCCESS", 3);// 恢复直播成功
    public static final LiveError NET_WORK_ERROR = new LiveError("NETWORK_ERROR", -1000);// 网络失败
    public static final LiveError PAUSE_ERROR = new LiveError("PAUSE_ERROR", -1999);// 暂停失败
    public static final LiveError RESUME_ERROR = new LiveError("RESUME_ERROR", -1998);// 恢复失败
    public static final LiveError CREATE_STREAM_FAIL = new LiveError("CREATE_STREAM_FAIL", -1997);// stream create fail;
    public static final LiveError BIND_STREAM_FAIL = new LiveError("BIND_STREAM_FAIL", -1996);// stream bind fail;

    /**
     * Pairs a readable name with a numeric code. The constructor is package-private, so new values
     * can only be created by classes in this package.
     */
    public static class LiveError {
        public String name;
        public int code;

        LiveError(String name, int code) {
            this.name = name;
            this.code = code;
        }
    }

    public enum LiveAvailableStatus {
        AVAILABLE,// 直播平台可用
        IN_AVAILABLE,// 直播不可用，不走后续逻辑
        ERROR// 直播状态出现不合理异常，走后续逻辑
    }

    public enum LivePlatformStatus {
        STATUS_INIT, // 初始化
        STATE_PREPARING, // 请求直播码 调用单前的Status代表请求直播码，网络请求失败
        STATE_PUSHING, // 直播码请求成功(有直播码)，视频编码开始，直播推流未开始，LiveManager会标识当前状态为 准备直播(StartLive()和 resume()时都是STATE_PUSHING ，这是直播中出现的状态)
        STATE_LIVING, // 直播视频接收，推流真正开始
        STATUS_PAUSE, // 暂停中
        STATE_STOPPING // 结束中
    }

    protected Context mContext;
    protected T mLiveInfo;
    /**
     * Set by a subclass when a push address becomes available and cleared again by getRtmpUtl.
     */
    protected String mUrl; // 直播流地址
    protected String mMsg; // 用于保存多平同播开始直播时的错误信息
    /**
     * Starts as OK, is replaced on failure and is reset to OK each time getError reads it.
     */
    protected LiveError mLiveError; // 在直播过程中保存一些错误信息
    protected LivePlatformStatus mStatus; // 和上面的mMsg一一对应
    protected LiveListener mLiveListener; // 平台状态发生变化的回调
    protected AirCaptureManager.CaptureMode mCaptureMode;

    /**
     * Every platform starts in STATUS_INIT with no error, an empty message and no stream address.
     * liveInfo may be null, which the log line tolerates.
     */
    public LivePlatform(final Context context, final T liveInfo, final AirCaptureManager.CaptureMode captureMode) {
        mContext = context;
        mLiveInfo = liveInfo;
        mCaptureMode = captureMode;
        mStatus = LivePlatformStatus.STATUS_INIT;
        mLiveError = OK;
        mMsg = "";
        mUrl = null;
        // getName is dispatched to the subclass here, before the subclass constructor body has
        // run, so an override must not depend on subclass fields.
        sLogger.i("ldh" + getName() + (this.mLiveInfo != null ? this.mLiveInfo.toJson().toString() : "null"));
    }

    public void setLiveListener(LiveListener listener) {
        mLiveListener = listener;
    }

    /**
     * Hands out the pending address once. A second call returns null until a subclass sets mUrl
     * again.
     */
    public String getRtmpUtl() {
        String temp = mUrl;
        mUrl = null;
        return temp;
    }

    public String getMsg() {
        return mMsg;
    }

    /**
     * 获取最新的平台错误码(非直播异常)，获取后重置为OK
     * @return 最新的错误码
     */
    public LiveError getError() {
        LiveError temp = mLiveError;
        mLiveError = OK;
        return temp;
    }

    /**
     * 是否在 请求直播码/暂停中/恢复中  false为不在三者中，true为在三者任意之一个之中
     */
    public boolean isProgressing() {
        // The base default reports that no request is in progress. A subclass that tracks such
        // work must override it.
        return false;
    }

    public T getLiveInfo() {
        return mLiveInfo;
    }

    /**
     * 修改当前平台的状态
     */
    public void setStatus(final LivePlatformStatus status) {
        // Only STATE_LIVING clears the message and notifies the listener, so the listener must
        // already be set by then. Every other status is stored silently, and a subclass wanting a
        // callback for those must notify the listener itself.
        mStatus = status;
        if (mStatus == LivePlatformStatus.STATE_LIVING) { // 直播状态(推流中)
            mMsg = "";
            mLiveListener.onStatusChanged();
        }
    }

    public LivePlatformStatus getStatus() {
        return mStatus;
    }

    /**
     * 直播状态检查，返回值标识是否可以直播
     * @return 是否可以直播
     */
    public abstract LiveAvailableStatus checkAvailable();

    abstract String getName();

    public abstract void startLive();

    public abstract void onResult(final int requestCode, final int resultCode, final Intent data);

    /**
     * In WbPlatform, reset discards the saved settings and millisecond becomes the duration shown
     * in the summary dialog.
     */
    public abstract void stopLive(final boolean reset, final long millisecond);

    public abstract String getPlayUrl();

    public abstract void pause();

    public abstract void resume();

    /**
     * Receives the live duration to display. A platform with nothing to show leaves it empty.
     */
    abstract void showLiveParamsDialog(long liveTime);
}
