/*
 * Response envelope from the API. When code equals OK, packInsta passes data to the result class's
 * constructor; otherwise errorMsg and errorData are copied into the error.
 */
package com.melsatra.insta360.model.api.support;

import com.alibaba.fastjson.JSONObject;

public class InstaApiResult {
    public int code;
    public JSONObject data;
    public String errorMsg;
    public JSONObject errorData;

    @Override
    public String toString() {
        return "InstaApiResult{" +
                "code=" + code +
                ", data=" + data +
                ", errorMsg='" + errorMsg + '\'' +
                ", errorData=" + errorData +
                '}';
    }
}
