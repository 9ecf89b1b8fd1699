/*
 * Event carrying the Sample whose download finished; getSample returns null until setSample runs.
 */
package com.melsatra.insta360.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;
import com.melsatra.insta360.model.manager.model.Sample;

public class AirDownloadSampleResultEvent extends BaseEvent {

	public AirDownloadSampleResultEvent(int subId) {
		super(subId);
	}

	private Sample mSample;

	public void setSample(Sample sample) {
		mSample = sample;
	}

	public Sample getSample() {
		return mSample;
	}
}
