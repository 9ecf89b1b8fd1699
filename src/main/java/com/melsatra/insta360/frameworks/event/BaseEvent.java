/*
 * Holds an integer event id fixed at construction and an error code that stays 0 until a caller
 * sets it.
 */
package com.melsatra.insta360.frameworks.event;

public class BaseEvent {

    private int mEventId = -1;
    private int mErrorCode = 0;

    public BaseEvent(int eventId) {
        mEventId = eventId;
    }

    public int getEventId() {
        return mEventId;
    }

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
