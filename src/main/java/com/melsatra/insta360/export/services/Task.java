/*
 * Base for export jobs run on a thread, which report their state to their own app through
 * package-restricted broadcasts carrying the job id. run only marks the task running, and
 * subclasses call super.run() before doing the work. The finish, cancel and error broadcasts share
 * one flag under the task's lock, so whichever comes first is the only terminal event sent.
 * Progress and file-size broadcasts can repeat.
 */
package com.melsatra.insta360.export.services;

import android.content.Context;
import android.content.Intent;

/**
 * 任务基类
 */
abstract class Task implements ITask, Runnable {
    protected  Context mContext;
    /**
     * Set once the first terminal broadcast goes out and never cleared, so later finish, cancel or
     * error calls do nothing.
     */
    protected boolean mSendFlag;
    protected boolean mIsRunning;

    @Override
    public void run() {
        // Only sets the flag, and nothing in this class resets it, so isRunning stays true after
        // the work ends.
        mIsRunning = true;
    }

    @Override
    public boolean isRunning() {
        return mIsRunning;
    }

    protected void sendFinish(String id) {
        synchronized (this)
        {
            if (!mSendFlag) {
                final Intent intent = new Intent();
                intent.setAction("com.melsatra.insta360.export.FINISH");
                intent.putExtra("id", id);
                // Restricting the intent to the app's own package keeps other apps from receiving
                // it.
                intent.setPackage(mContext.getPackageName());
                mContext.sendBroadcast(intent);
                mSendFlag = true;
            }
        }
    }

    protected void sendCancel(String id) {
        synchronized (this)
        {
            if (!mSendFlag) {
                final Intent intent = new Intent();
                intent.setAction("com.melsatra.insta360.export.CANCEL");
                intent.putExtra("id", id);
                intent.setPackage(mContext.getPackageName());
                mContext.sendBroadcast(intent);
                mSendFlag = true;
            }
        }
    }

    protected void sendError(String id, int error) {
        synchronized (this) {
            if (!mSendFlag) {
                final Intent intent = new Intent();
                intent.setAction("com.melsatra.insta360.export.ERROR");
                intent.putExtra("id", id);
                intent.putExtra("error", error);
                intent.setPackage(mContext.getPackageName());
                mContext.sendBroadcast(intent);
                mSendFlag = true;
            }
        }
    }

    protected void sendProgress(String id, float progress) {
        synchronized (this)
        {
            // Unlike the terminal events, progress is not gated by mSendFlag, and it is skipped
            // when no context is set.
            if(mContext!=null) {
                final Intent intent = new Intent();
                intent.setAction("com.melsatra.insta360.export.PROGRESS");
                intent.putExtra("id", id);
                intent.putExtra("progress", progress);
                intent.setPackage(mContext.getPackageName());
                mContext.sendBroadcast(intent);
            }
        }
    }

    protected void sendFileSizeChanged(String id, String path, long size) {
        synchronized (this)
        {
            if(mContext!=null) {
                final Intent intent = new Intent();
                intent.setAction("com.melsatra.insta360.export.SIZECHANGED");
                intent.putExtra("id", id);
                intent.putExtra("file", path);
                intent.putExtra("file_size", size);
                intent.setPackage(mContext.getPackageName());
                mContext.sendBroadcast(intent);
            }
        }
    }
}
