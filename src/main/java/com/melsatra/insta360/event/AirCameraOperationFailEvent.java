/*
 * Event carrying error text for a failed camera operation; the text stays null until setErrorText
 * is called.
 */
package com.melsatra.insta360.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;

public class AirCameraOperationFailEvent extends BaseEvent {

    public AirCameraOperationFailEvent(int subId) {
        super(subId);
    }

    private String mErrorText;

    public void setErrorText(String errorText) {
        mErrorText = errorText;
    }

    public String getErrorText() {
        return mErrorText;
    }
}
