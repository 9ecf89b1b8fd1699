/*
 * Event carrying a download's DownloadParams plus the bytes received so far and the total bytes.
 */
package com.melsatra.insta360.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;
import com.melsatra.insta360.model.manager.DownloadParams;

public class AirDownloadProgressEvent extends BaseEvent {

	public AirDownloadProgressEvent(int subId) {
		super(subId);
	}

	private DownloadParams mDownloadParams;

	public void setDownloadParams(DownloadParams downloadParams) {
		mDownloadParams = downloadParams;
	}

	public DownloadParams getDownloadParams() {
		return mDownloadParams;
	}

	/**
	 * Both byte counts are stored as int, so they are limited to the int range. No fraction is
	 * kept, so a reader derives it: for example, 512 of 2048 bytes gives 25 percent.
	 */
	private int mSoFarBytes;

	public int getSoFarBytes() {
		return mSoFarBytes;
	}

	public void setSoFarBytes(int soFarBytes) {
		mSoFarBytes = soFarBytes;
	}

	private int mTotalBytes;

	public int getTotalBytes() {
		return mTotalBytes;
	}

	public void setTotalBytes(int totalBytes) {
		mTotalBytes = totalBytes;
	}

}
