/*
 * Runnable that runs syncParseVideoGyroData on the executing thread and then calls the callback's
 * finish when a callback was given; an exception in parsing skips finish.
 */
package com.melsatra.extradata;

/**
 * 陀螺仪异步解析
 */
final class VideoGyroParseTask implements Runnable {
    private ARObject mRaw;
    private AsyncCallback mCallback;

    VideoGyroParseTask(ARObject raw, AsyncCallback callback) {
        mRaw = raw;
        mCallback = callback;
    }

    @Override
    public final void run() {
        mRaw.syncParseVideoGyroData();
        if (mCallback != null) {
            mCallback.finish();
        }
    }
}
