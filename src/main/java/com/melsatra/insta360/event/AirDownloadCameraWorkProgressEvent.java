/*
 * Event carrying an AirWork being downloaded from the camera, along with its progress value.
 */
package com.melsatra.insta360.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;
import com.melsatra.insta360.model.manager.model.AirWork;

public class AirDownloadCameraWorkProgressEvent extends BaseEvent {

	public AirDownloadCameraWorkProgressEvent(int subId) {
		super(subId);
	}

	private AirWork mAirWork;

	public void setAirWork(AirWork airWork) {
		mAirWork = airWork;
	}

	public AirWork getAirWork() {
		return mAirWork;
	}

	/**
	 * Progress is a plain int with no range check here; it is 0 until setProgress runs.
	 */
	private int mProgress;

	public int getProgress() {
		return mProgress;
	}

	public void setProgress(int progress) {
		mProgress = progress;
	}
}
