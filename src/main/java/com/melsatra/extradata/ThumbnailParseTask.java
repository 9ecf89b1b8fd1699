/*
 * Runnable that runs syncParseThumbnailData on the ARObject in the executing thread, then calls
 * finish on the callback if present.
 */
package com.melsatra.extradata;

/**
 * 解析类
 */
final class ThumbnailParseTask implements Runnable {
    private ARObject mRaw;
    private AsyncCallback mCallback;

    ThumbnailParseTask(ARObject raw, AsyncCallback callback) {
        mRaw = raw;
        mCallback = callback;
    }

    @Override
    public final void run() {
        mRaw.syncParseThumbnailData();
        if (mCallback != null) {
            mCallback.finish();
        }
    }
}
