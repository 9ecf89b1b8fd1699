/*
 * Carries the result of a login attempt. The int code goes to the base event, and the platform and
 * error message are set afterwards through setters.
 */
package com.melsatra.insta360.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;

public class AirLoginEvent extends BaseEvent {

    /**
     * Result codes 0 to 2 for the event code. The constructor does not check that the code it
     * receives is one of them.
     */
    public static final int LOGIN_SUCCESS = 0;
    public static final int LOGIN_FAIL = 1;
    public static final int LOGIN_CANCEL = 2;
    private String mPlatform;
    private String mErrorMsg;

    public AirLoginEvent(int code) {
        super(code);
    }

    public String getPlatform() {
        return mPlatform;
    }

    public void setPlatform(String platform) {
        mPlatform = platform;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        mErrorMsg = errorMsg;
    }
}
