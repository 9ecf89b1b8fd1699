package com.tencent.tauth;

/** Stand-in for the QQ open SDK 3.x (not served): why a QQ call failed. */
public class UiError {
    /**
     * All three values are dropped in this stub, while the QQ SDK keeps them in the public fields
     * errorCode, errorMessage and errorDetail.
     */
    public UiError(int errorCode, String errorMessage, String errorDetail) {
    }
}
