/*
 * Event carrying the DownloadParams of a finished download; the params are null until
 * setDownloadParams is called.
 */
package com.melsatra.insta360.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;
import com.melsatra.insta360.model.manager.DownloadParams;

public class AirDownloadResultEvent extends BaseEvent {

	public AirDownloadResultEvent(int subId) {
		super(subId);
	}

	private DownloadParams mDownloadParams;

	public void setDownloadParams(DownloadParams downloadParams) {
		mDownloadParams = downloadParams;
	}

	public DownloadParams getDownloadParams() {
		return mDownloadParams;
	}
}
