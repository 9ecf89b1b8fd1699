/*
 * Base for upload result events. It adds an int error value alongside the event code.
 */
package com.melsatra.insta360.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;

public class BaseUploadEvent extends BaseEvent {

    /**
     * Starts at the framework ERROR code, so an event never given setError still reports that
     * value.
     */
    private int mError = FrameworksAppConstants.ErrorCode.ERROR;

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
