/*
 * Carries the Sample that a result refers to, with the int code passed to BaseEvent; the Sample is
 * null until setSample runs.
 */
package com.melsatra.insta360one.event;

import com.melsatra.insta360one.model.manager.model.Sample;

public class AirDownloadSampleResultEvent extends BaseEvent {

    private Sample mSample;

    public AirDownloadSampleResultEvent(int code) {
        super(code);
    }

    public void setSample(Sample sample) {
        mSample = sample;
    }

    public Sample getSample() {
        return mSample;
    }
}
