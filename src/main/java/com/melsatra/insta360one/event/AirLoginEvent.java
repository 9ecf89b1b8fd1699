/*
 * Describes a login outcome: the code goes to BaseEvent, and a platform name and an error message
 * are set afterwards, each null until then.
 */
package com.melsatra.insta360one.event;

public class AirLoginEvent extends BaseEvent {

    /**
     * Three distinct int values, 0 to 2; this class itself never reads them.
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
        this.mPlatform = platform;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.mErrorMsg = errorMsg;
    }
}
