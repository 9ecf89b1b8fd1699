/*
 * Reports byte progress for a transfer described by DownloadParams, with the int code passed to
 * BaseEvent and the counts filled in by setters.
 */
package com.melsatra.insta360one.event;

import com.melsatra.insta360one.model.manager.DownloadParams;

public class AirDownloadProgressEvent extends BaseEvent {

    private DownloadParams mDownloadParams;
    /**
     * Both counts are int, so each holds at most 2,147,483,647, and both default to 0.
     */
    private int mSoFarBytes;
    private int mTotalBytes;

    public AirDownloadProgressEvent(int code) {
        super(code);
    }

    public void setDownloadParams(DownloadParams downloadParams) {
        this.mDownloadParams = downloadParams;
    }

    public DownloadParams getDownloadParams() {
        return mDownloadParams;
    }

    public int getSoFarBytes() {
        return mSoFarBytes;
    }

    public void setSoFarBytes(int soFarBytes) {
        mSoFarBytes = soFarBytes;
    }

    /**
     * Reads 0 until setTotalBytes runs, so a receiver that divides by it must check for zero
     * first.
     */
    public int getTotalBytes() {
        return mTotalBytes;
    }

    public void setTotalBytes(int totalBytes) {
        mTotalBytes = totalBytes;
    }
}
