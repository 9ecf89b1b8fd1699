package com.sina.weibo.sdk.auth;

/** Stand-in for the Sina Weibo SDK 4.x (not served): why a sign-in failed. */
public class WbConnectErrorMessage {
    private final String mErrorCode;

    /**
     * The error message is dropped in this stub, while the Weibo SDK keeps it for getErrorMessage.
     */
    public WbConnectErrorMessage(String errorCode, String errorMessage) {
        mErrorCode = errorCode;
    }

    public String getErrorCode() {
        return mErrorCode;
    }
}
