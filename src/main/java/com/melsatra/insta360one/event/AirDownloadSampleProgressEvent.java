/*
 * Pairs a Sample with an int progress and the code passed to BaseEvent; the Sample is null and the
 * progress is 0 until their setters run.
 */
package com.melsatra.insta360one.event;

import com.melsatra.insta360one.model.manager.model.Sample;

public class AirDownloadSampleProgressEvent extends BaseEvent {

    private Sample mSample;
    private int mProgress;

    public AirDownloadSampleProgressEvent(int code) {
        super(code);
    }

    public void setSample(Sample sample) {
        mSample = sample;
    }

    public Sample getSample() {
        return mSample;
    }

    public void setProgress(int progress) {
        mProgress = progress;
    }

    public int getProgress() {
        return mProgress;
    }

}
