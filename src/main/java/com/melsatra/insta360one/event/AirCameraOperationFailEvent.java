/*
 * Camera operation failure event carrying an error text through setErrorText and getErrorText; the
 * text is null until set.
 */
package com.melsatra.insta360one.event;

public class AirCameraOperationFailEvent extends BaseEvent {

    private String mErrorText;

    public AirCameraOperationFailEvent(int msgId) {
        super(msgId);
    }

    public void setErrorText(String errorText) {
        mErrorText = errorText;
    }

    public String getErrorText() {
        return mErrorText;
    }
}
