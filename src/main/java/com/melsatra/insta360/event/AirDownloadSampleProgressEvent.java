/*
 * Event carrying a Sample being downloaded and an int progress value, both set after construction.
 */
package com.melsatra.insta360.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;
import com.melsatra.insta360.model.manager.model.Sample;

public class AirDownloadSampleProgressEvent extends BaseEvent {

	public AirDownloadSampleProgressEvent(int subId) {
		super(subId);
	}

	private Sample mSample;

	public void setSample(Sample sample) {
		mSample = sample;
	}

	public Sample getSample() {
		return mSample;
	}

	/**
	 * Defaults to 0 until setProgress is called.
	 */
	private int mProgress;

	public void setProgress(int progress) {
		mProgress = progress;
	}

	public int getProgress() {
		return mProgress;
	}
}
