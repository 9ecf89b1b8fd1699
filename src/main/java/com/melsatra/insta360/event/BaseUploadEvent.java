package com.melsatra.insta360.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;

public class BaseUploadEvent extends BaseEvent {

    /**
     * Default -9999 means no error code was set, so it cannot be read as zero.
     */
    private int mError = -9999;

    public BaseUploadEvent(int code) {
        super(code);
    }

    public void setError(int error) {
        mError = error;
    }

    public int getError() {
        return mError;
    }
}
