/*
 * Unchecked exception that packInsta emits for a non-OK result, carrying the server's code,
 * message and error data. InstaApiSubscriber recognizes it by type and passes it to onApiError.
 */
package com.melsatra.insta360.model.api.support;

import com.alibaba.fastjson.JSONObject;

public class InstaApiError extends RuntimeException {
    
    public int errorCode;
    public String errorMsg;
    public JSONObject errorData;
    
    public InstaApiError(int errorCode, String errorMsg, JSONObject errorData) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.errorData = errorData;
    }


    @Override
    public String toString() {
        return "InstaApiError{" +
                "errorCode=" + errorCode +
                ", errorMsg='" + errorMsg + '\'' +
                ", errorData=" + errorData +
                '}';
    }
}
