/*
 * Event carrying a File and the URL it relates to for a pre-download; both stay null until set.
 */
package com.melsatra.insta360.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;

import java.io.File;

public class AirGlidePreDownloadFileEvent extends BaseEvent {

	public AirGlidePreDownloadFileEvent(int subId) {
		super(subId);
	}

	private File mFile;

	public void setFile(File file) {
		mFile = file;
	}

	public File getFile() {
		return mFile;
	}

	private String mUrl;

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}
}
