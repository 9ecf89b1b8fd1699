/*
 * Generic reply wrapper whose payload type the caller picks, such as ResponseResult<IMUserData>
 * for the IM account lookup. IMessageApiImpl treats a reply as successful only when code is 0 and
 * data is not null.
 */
package com.melsatra.insta360.message.bean;

/**
 * The open API's envelope: code 0 carries data, any other code an error message.
 */
public class ResponseResult<T> {
    private int code;
    private String errorMsg;
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
