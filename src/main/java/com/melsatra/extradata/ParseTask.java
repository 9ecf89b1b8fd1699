/*
 * Runnable that calls the ARObject's syncParse on the executing thread, then calls finish on the
 * callback if one was given.
 */
package com.melsatra.extradata;

/**
 * 异步解析
 */
final class ParseTask implements Runnable {
    private ARObject mRaw;
    private AsyncCallback mCallback;

    ParseTask(ARObject raw, AsyncCallback callback) {
        mRaw = raw;
        mCallback = callback;
    }

    @Override
    public final void run() {
        mRaw.syncParse();
        if (mCallback != null) {
            mCallback.finish();
        }
    }
}
