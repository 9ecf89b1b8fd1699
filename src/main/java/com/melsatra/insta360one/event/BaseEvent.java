/*
 * Root of the id-tagged events: the constructor's int becomes the event id, and the error code
 * starts at 0.
 */
package com.melsatra.insta360one.event;

public class BaseEvent {
    public BaseEvent(int type) {
        this.mEventId = type;
    }

    public int getEventId() {
        return this.mEventId;
    }

    public void setErrorCode(int errorCode) {
        this.mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return this.mErrorCode;
    }

    /**
     * The constructor overwrites this -1, so getEventId returns -1 only if -1 was passed in.
     */
    private int mEventId = -1;
    private int mErrorCode = 0;
}
