/*
 * Event carrying a cache File and an int media type, both set after construction and unset until
 * their setters run.
 */
package com.melsatra.insta360.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;

import java.io.File;

public class AirGlideGetCacheFileEvent extends BaseEvent {

	public AirGlideGetCacheFileEvent(int subId) {
		super(subId);
	}

	private File mFile;

	public void setFile(File file) {
		mFile = file;
	}

	public File getFile() {
		return mFile;
	}

	private int mMediaType;

	public void setMediaType(int mediaType) {
		mMediaType = mediaType;
	}

	public int getMediaType() {
		return mMediaType;
	}
}
