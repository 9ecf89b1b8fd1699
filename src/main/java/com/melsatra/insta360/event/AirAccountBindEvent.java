/*
 * Event carrying an error message for an account bind, built with a sub id passed to BaseEvent.
 */
package com.melsatra.insta360.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;

public class AirAccountBindEvent extends BaseEvent {

    private String mErrorMsg;

    public AirAccountBindEvent(int subId) {
        super(subId);
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        mErrorMsg = errorMsg;
    }
}
