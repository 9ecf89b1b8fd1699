package com.sina.weibo.sdk.auth;

/** Stand-in for the Sina Weibo SDK 4.x (not served): why a sign-in failed. */
public class WbConnectErrorMessage {
    private final String mErrorCode;
    private final String mErrorMessage;

    public WbConnectErrorMessage(String errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    public String getErrorCode() {
        return mErrorCode;
    }
}
