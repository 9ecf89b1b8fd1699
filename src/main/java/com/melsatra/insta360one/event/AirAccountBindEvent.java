/*
 * Account binding event whose only payload is an error message, null until setErrorMsg is called.
 */
package com.melsatra.insta360one.event;

public class AirAccountBindEvent extends BaseEvent {

    private String mErrorMsg;

    public AirAccountBindEvent(int eventId) {
        super(eventId);
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        mErrorMsg = errorMsg;
    }

}
