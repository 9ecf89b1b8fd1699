package com.sina.weibo.sdk.exception;

/** Stand-in for the Sina Weibo SDK 4.x (not served): a failed request. */
public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }

    public WeiboException(Throwable cause) {
        super(cause);
    }
}
